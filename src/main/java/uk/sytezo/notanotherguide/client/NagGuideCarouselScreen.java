/*
 * Lets the player browse discovered guide-book stacks one at a time, mark any number of them, and
 * send the chosen stack keys to the server. The arrow buttons step a wrapping index, and a left
 * click on the large centre item toggles that index in the selection set. Confirm turns the
 * selected indices into keys and sends them in one packet. Each widget build computes the layout
 * once, and both rendering and click testing reuse it. The library variant asks the server for
 * state once and re-initialises when that state arrives; the other variant is part of the
 * first-join flow.
 */
package uk.sytezo.notanotherguide.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraftforge.registries.ForgeRegistries;

import uk.sytezo.extraspecial.esc.ui.EscAnchor;
import uk.sytezo.extraspecial.esc.ui.EscLayoutSpec;
import uk.sytezo.extraspecial.esc.ui.EscPanel;
import uk.sytezo.extraspecial.esc.ui.EscRect;
import uk.sytezo.extraspecial.esc.ui.EscScreen;
import uk.sytezo.extraspecial.esc.ui.EscText;
import uk.sytezo.notanotherguide.NagDebug;
import uk.sytezo.notanotherguide.guides.NagGuideDiscovery;
import uk.sytezo.notanotherguide.network.NagNetwork;

/**
 * Multi-select guide carousel. Center large item + selected-book grid use {@link EscScreen} layout helpers.
 */
public class NagGuideCarouselScreen extends EscScreen implements NagStateAware {
	/**
	 * Pixel size of one preview slot; the 9×4 grid is therefore 162 wide and 72 tall.
	 */
	private static final int SLOT = 18;
	private static final int PREVIEW_COLS = 9;
	private static final int PREVIEW_ROWS = 4;
	private static final int ARROW_W = 30;
	private static final int ARROW_H = 40;
	/** Large block size for displayed guide */
	private static final int ITEM_HITBOX = 48;
	/**
	 * Upper limit on the carousel band's height; it takes effect in computeLayout through the
	 * Math.max on its top edge.
	 */
	private static final int MIN_CAROUSEL_BAND = 120;
	/**
	 * Fractions that split the band into a left arrow column, the centre item column and a right
	 * arrow column (26% / 48% / 26%).
	 */
	private static final float[] CAROUSEL_COLUMNS = {0.26f, 0.48f, 0.26f};

	/**
	 * Chooses the title, what Back does, whether closing is always allowed, and whether init
	 * requests server state.
	 */
	private final boolean fromLibrary;
	private final boolean firstJoinSubmitOnConfirm;
	private final Screen returnScreen;

	private boolean firstJoinDone;
	private boolean deadAirResolved;
	private boolean deadAirTook;

	private List<ItemStack> guides = List.of();
	private int index;
	/**
	 * Selections are stored as positions in guides, not as stacks, so they only stay meaningful
	 * while discovery returns the same order. Insertion order is kept, which fixes the order of
	 * keys in submit.
	 */
	private final Set<Integer> selectedIndices = new LinkedHashSet<>();

	/**
	 * Makes sure only one state request is sent. Without it, the re-init that applyNagState
	 * triggers on each reply would send the request again.
	 */
	private boolean librarySyncRequested;
	private Layout layout;

	public NagGuideCarouselScreen(boolean fromLibrary, boolean deadAirResolved, boolean deadAirTook, boolean firstJoinSubmitOnConfirm) {
		this(fromLibrary, deadAirResolved, deadAirTook, firstJoinSubmitOnConfirm, null);
	}

	public NagGuideCarouselScreen(boolean fromLibrary, boolean deadAirResolved, boolean deadAirTook,
	                              boolean firstJoinSubmitOnConfirm, Screen returnScreen) {
		super(Component.m_237115_(fromLibrary
				? "screen.not_another_guide_book.carousel.library_title"
				: "screen.not_another_guide_book.carousel.title"));
		this.fromLibrary = fromLibrary;
		this.firstJoinDone = false;
		this.deadAirResolved = deadAirResolved;
		this.deadAirTook = deadAirTook;
		this.firstJoinSubmitOnConfirm = firstJoinSubmitOnConfirm;
		this.returnScreen = returnScreen;
	}

	@Override
	public void applyNagState(boolean firstJoinDone, boolean deadAirResolved, boolean deadAirTook) {
		this.firstJoinDone = firstJoinDone;
		this.deadAirResolved = deadAirResolved;
		this.deadAirTook = deadAirTook;
		if (fromLibrary) {
			m_169413_();
			m_7856_();
		}
	}

	@Override
	public boolean m_6913_() {
		// The library variant always answers true; the first-join variant answers true only after
		// the first join is reported done.
		if (fromLibrary) {
			return true;
		}
		return firstJoinDone;
	}

	@Override
	public void m_7379_() {
		// Only the library variant with a known return screen goes back to it; everything else
		// uses the inherited close.
		if (fromLibrary && returnScreen != null && f_96541_ != null) {
			f_96541_.m_91152_(returnScreen);
		} else {
			super.m_7379_();
		}
	}

	@Override
	protected void m_7856_() {
		if (fromLibrary && !librarySyncRequested) {
			librarySyncRequested = true;
			NagNetwork.CHANNEL.sendToServer(new NagNetwork.C2SRequestNagStatePacket());
		}
		// The guide list must be refreshed before the inherited init runs, so the layout and
		// buttons are built against current data.
		refreshGuideList();
		super.m_7856_();
	}

	@Override
	protected void buildLayout() {
		layout = computeLayout();

		EscRect foot = layout.foot;
		int gap = 8;
		int btnH = style.defaultButtonHeight();
		int backW = 120;
		int confirmW = 120;
		// Same centring as computeLayout: half the difference between button and footer height.
		// For example, a 20px button in a 30px footer gives -5.
		int btnOffsetY = (btnH - foot.height()) / 2;
		addAnchoredButton(Component.m_237115_("screen.not_another_guide_book.carousel.back"),
				foot, EscLayoutSpec.of(EscAnchor.BOTTOM_LEFT, gap, btnOffsetY, backW, btnH), b -> {
					if (fromLibrary) {
						m_7379_();
					} else if (f_96541_ != null) {
						f_96541_.m_91152_(new NagFirstJoinIntroScreen());
					}
				});
		addAnchoredButton(Component.m_237115_("screen.not_another_guide_book.carousel.confirm"),
				foot, EscLayoutSpec.of(EscAnchor.BOTTOM_RIGHT, -gap, btnOffsetY, confirmW, btnH), b -> submit());

		EscRect[] carouselCols = layout.carouselBand.splitColumns(CAROUSEL_COLUMNS, 0);
		// The arrows are only added when the band really splits into three columns. Their -12
		// vertical offset matches the upward shift of the item hitbox, so the arrows line up with
		// the item.
		if (carouselCols.length >= 3) {
			addAnchoredButton(Component.m_237115_("screen.not_another_guide_book.action.arrow_left"),
					carouselCols[0], EscLayoutSpec.of(EscAnchor.CENTER, 0, -12, ARROW_W, ARROW_H), b -> step(-1));
			addAnchoredButton(Component.m_237115_("screen.not_another_guide_book.action.arrow_right"),
					carouselCols[2], EscLayoutSpec.of(EscAnchor.CENTER, 0, -12, ARROW_W, ARROW_H), b -> step(1));
		}
	}

	/**
	 * Works from the footer upward. The preview grid's bottom edge meets the bottom of the footer
	 * buttons, the carousel ends 12px above the grid, and its top is the lower of (title/hint
	 * block + 14) and (carousel bottom − 120). For example, buttonBottom 300 gives grid top 228
	 * and carousel bottom 216, so the top is max(metaBottom+14, 96).
	 */
	private Layout computeLayout() {
		EscRect content = contentRect();
		EscRect foot = EscPanel.footer(content, style);
		int buttonTop = foot.y() + (foot.height() - style.defaultButtonHeight()) / 2;
		int buttonBottom = buttonTop + style.defaultButtonHeight();

		int textWidth = content.width() - 24;
		int titleY = content.y() + 10;
		int hintY = titleY + 14;
		// The hint is wrapped to the text width to count its lines (11px each, at least one).
		// Rendering uses the same offsets, so the two places must change together.
		int hintLines = Math.max(1, this.f_96547_.m_92923_(
				Component.m_237115_("screen.not_another_guide_book.carousel.hint"), textWidth).size());
		int metaBottom = hintY + hintLines * 11 + 14;

		int gridHeight = PREVIEW_ROWS * SLOT;
		int previewGridTop = buttonBottom - gridHeight;

		int carouselBottom = previewGridTop - 12;
		int carouselTop = Math.max(metaBottom + 14, carouselBottom - MIN_CAROUSEL_BAND);

		EscRect carouselBand = new EscRect(content.x(), carouselTop, content.width(), carouselBottom - carouselTop);
		EscRect[] carouselCols = carouselBand.splitColumns(CAROUSEL_COLUMNS, 0);
		EscRect carouselCenter = carouselCols.length >= 2 ? carouselCols[1] : carouselBand;

		return new Layout(content, foot, carouselBand, carouselCenter, previewGridTop, buttonBottom);
	}

	private void refreshGuideList() {
		guides = NagGuideDiscovery.discoverGuideStacks();
		// Drops selections that point past the end of a shorter catalog.
		selectedIndices.removeIf(i -> i < 0 || i >= guides.size());
		NagDebug.log("Carousel catalog refreshed: {} guide(s)", guides.size());
		for (int i = 0; i < guides.size(); i++) {
			NagDebug.log("  catalog[{}] = {}", i, NagDebug.describeStack(guides.get(i)));
		}
		if (guides.isEmpty()) {
			index = 0;
		} else {
			// floorMod keeps the current position in range when the catalog shrinks. For example,
			// index 5 with 3 guides becomes 2.
			index = Math.floorMod(index, guides.size());
		}
	}

	private void step(int delta) {
		if (guides.isEmpty()) {
			return;
		}
		// Wraps both ways. For example, index 0 with delta -1 and 4 guides gives 3.
		index = Math.floorMod(index + delta, guides.size());
	}

	private void submit() {
		List<String> stackKeys = new ArrayList<>();
		// Iterates in the order the player selected, so keys are sent in that order. The range
		// check guards against indices that are out of date.
		for (int idx : selectedIndices) {
			if (idx >= 0 && idx < guides.size()) {
				ItemStack stack = guides.get(idx);
				stackKeys.add(NagGuideDiscovery.stackKey(stack));
				NagDebug.log("  selected catalog[{}] = {}", idx, NagDebug.describeStack(stack));
			}
		}
		NagDebug.log("Client confirm: {} stack key(s)", stackKeys.size());
		NagNetwork.CHANNEL.sendToServer(new NagNetwork.C2SGuideSelectionPacket(firstJoinSubmitOnConfirm, stackKeys));
		if (f_96541_ != null) {
			// When the screen was built without a return screen, this passes null.
			f_96541_.m_91152_(returnScreen);
		}
	}

	private ItemStack currentStack() {
		if (guides.isEmpty() || index < 0 || index >= guides.size()) {
			// Gives the shared empty stack instead of null, so callers can test for emptiness
			// without a null check.
			return ItemStack.f_41583_;
		}
		return guides.get(index);
	}

	/**
	 * Returns null for an empty stack; otherwise returns the item's registry key.
	 */
	private ResourceLocation currentId() {
		ItemStack stack = currentStack();
		if (stack.m_41619_()) {
			return null;
		}
		return ForgeRegistries.ITEMS.getKey(stack.m_41720_());
	}

	private void toggleCurrent() {
		if (guides.isEmpty()) {
			return;
		}
		if (selectedIndices.contains(index)) {
			selectedIndices.remove(index);
			NagDebug.log("Deselected index {} ({})", index, NagDebug.describeStack(guides.get(index)));
		} else {
			selectedIndices.add(index);
			NagDebug.log("Selected index {} ({})", index, NagDebug.describeStack(guides.get(index)));
		}
	}

	private static int centerX(EscRect rect) {
		return rect.x() + rect.width() / 2;
	}

	private static EscRect itemHitbox(EscRect carouselCenter) {
		int cx = carouselCenter.x() + carouselCenter.width() / 2;
		// Sits 12px above the column's vertical centre, which leaves room for the name drawn under
		// it.
		int cy = carouselCenter.y() + carouselCenter.height() / 2 - 12;
		int half = ITEM_HITBOX / 2;
		return new EscRect(cx - half, cy - half, ITEM_HITBOX, ITEM_HITBOX);
	}

	@Override
	public boolean m_6375_(double mouseX, double mouseY, int button) {
		// A left click inside the centre hitbox is consumed here. Every other click goes to the
		// inherited handling, which reaches the buttons. The null check covers clicks before the
		// first layout is built.
		if (button == 0 && layout != null && itemHitbox(layout.carouselCenter).contains(mouseX, mouseY)) {
			toggleCurrent();
			return true;
		}
		return super.m_6375_(mouseX, mouseY, button);
	}

	@Override
	public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		m_280273_(graphics);
		// Builds the layout on first use if rendering comes before the first build.
		if (layout == null) {
			layout = computeLayout();
		}
		EscRect content = layout.content;
		EscPanel.renderPanel(graphics, content, style);

		int titleY = content.y() + 10;
		Component title = Component.m_237115_(fromLibrary
				? "screen.not_another_guide_book.carousel.library_title"
				: "screen.not_another_guide_book.carousel.title");
		EscText.drawComponent(graphics, f_96547_, title, content.x() + 12, titleY, style.textColorTitle(), false);

		int hintY = titleY + 14;
		int textLeft = content.x() + 12;
		int textWidth = content.width() - 24;
		List<FormattedCharSequence> hintLines = this.f_96547_.m_92923_(
				EscText.styled(Component.m_237115_("screen.not_another_guide_book.carousel.hint")), textWidth);
		for (int i = 0; i < hintLines.size(); i++) {
			graphics.m_280649_(f_96547_, hintLines.get(i), textLeft, hintY + i * 11, style.textColorBody(), false);
		}
		// The page line sits 2px below the last hint line, and the selected-count line sits 14px
		// below that.
		int infoY = hintY + hintLines.size() * 11 + 2;
		if (guides.isEmpty()) {
			EscText.drawComponent(graphics, f_96547_,
					Component.m_237115_("screen.not_another_guide_book.carousel.empty"),
					textLeft, infoY, 0xFF5555, false);
		} else {
			EscText.drawComponent(graphics, f_96547_,
					Component.m_237110_("screen.not_another_guide_book.carousel.page", index + 1, guides.size()),
					textLeft, infoY, 0xA0A0A0, false);

			EscRect hitbox = itemHitbox(layout.carouselCenter);
			int cx = hitbox.x() + hitbox.width() / 2;
			int cy = hitbox.y() + hitbox.height() / 2;
			ItemStack stack = currentStack();
			PoseStack pose = graphics.m_280168_();
			pose.m_85836_();
			// Moves to the hitbox centre at depth 100, then scales by 2.25 and shifts back by half
			// of the 16px icon. This draws a 36px icon centred inside the 48px hitbox.
			pose.m_252880_(cx, cy, 100.0f);
			// Item icons are 16px; scale up around the hitbox centre.
			float scale = 2.25f;
			pose.m_85841_(scale, scale, 1.0f);
			pose.m_252880_(-8.0f, -8.0f, 0.0f);
			graphics.m_280480_(stack, 0, 0);
			graphics.m_280370_(f_96547_, stack, 0, 0);
			pose.m_85849_();
			// A selected item gets a 2px green border; an unselected one gets a faint 1px white
			// border.
			if (selectedIndices.contains(index)) {
				EscPanel.border(graphics, hitbox, 0xFF55FF55, 2);
			} else {
				EscPanel.border(graphics, hitbox, 0x66FFFFFF, 1);
			}
		}

		int previewTop = layout.previewGridTop;
		ItemStack current = currentStack();
		if (!current.m_41619_()) {
			EscRect hitbox = itemHitbox(layout.carouselCenter);
			int nameY = hitbox.bottom() + 20;
			int maxY = previewTop - 14;
			// The name goes 20px under the hitbox but never lower than 14px above the preview
			// grid.
			EscText.drawCentered(graphics, f_96547_, current.m_41786_(), centerX(layout.carouselCenter), Math.min(nameY, maxY), style.textColorTitle());
		}

		// Centres the 162px-wide grid horizontally inside the content panel.
		int invX = content.x() + (content.width() - PREVIEW_COLS * SLOT) / 2;
		ItemStack[] previewSlots = buildPreviewSlots();
		for (int row = 0; row < PREVIEW_ROWS; row++) {
			for (int col = 0; col < PREVIEW_COLS; col++) {
				int si = row * PREVIEW_COLS + col;
				int sx = invX + col * SLOT;
				int sy = previewTop + row * SLOT;
				EscPanel.fill(graphics, new EscRect(sx, sy, SLOT, SLOT), 0x66000000);
				EscPanel.border(graphics, new EscRect(sx, sy, SLOT, SLOT), 0xFF8B8B8B, 1);
				ItemStack slotStack = previewSlots[si];
				if (!slotStack.m_41619_()) {
					graphics.m_280480_(slotStack, sx + 1, sy + 1);
					graphics.m_280370_(f_96547_, slotStack, sx + 1, sy + 1);
				}
			}
		}

		int countY = infoY + 14;
		EscText.drawComponent(graphics, f_96547_,
				Component.m_237110_("screen.not_another_guide_book.carousel.selected_count", selectedIndices.size()),
				content.x() + 12, countY, 0xA0FFA0, false);

		// The inherited render, which draws the widgets, runs before the tooltip so the tooltip
		// appears above the buttons.
		super.m_88315_(graphics, mouseX, mouseY, partialTick);

		ItemStack cur = currentStack();
		EscRect tooltipHitbox = itemHitbox(layout.carouselCenter);
		// Tooltip lines are built for the local player, so the tooltip is skipped when there is no
		// player.
		if (!cur.m_41619_() && tooltipHitbox.contains(mouseX, mouseY) && this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
			graphics.m_280677_(f_96547_, cur.m_41651_(this.f_96541_.f_91074_, TooltipFlag.Default.f_256752_),
					cur.m_150921_(), mouseX, mouseY);
		}
		RenderSystem.enableDepthTest();
	}

	/**
	 * Fills the 36 slots with one-item copies of the selected guides, in catalog order rather than
	 * selection order. Selections after the 36th are not shown.
	 */
	private ItemStack[] buildPreviewSlots() {
		ItemStack[] slots = new ItemStack[PREVIEW_COLS * PREVIEW_ROWS];
		for (int i = 0; i < slots.length; i++) {
			slots[i] = ItemStack.f_41583_;
		}
		List<ItemStack> ordered = new ArrayList<>();
		for (int i = 0; i < guides.size(); i++) {
			if (selectedIndices.contains(i)) {
				ItemStack template = guides.get(i).m_41777_();
				template.m_41764_(1);
				ordered.add(template);
			}
		}
		for (int i = 0; i < ordered.size() && i < slots.length; i++) {
			int gridIndex = playerInvSlotToPreviewIndex(i);
			if (gridIndex >= 0 && gridIndex < slots.length) {
				slots[gridIndex] = ordered.get(i);
			}
		}
		return slots;
	}

	/**
	 * Places items the way a player inventory lays out. The first 9 fill the bottom row (indices
	 * 27–35), and later ones fill rows 0–2 from the top left. For example, slot 9 maps to 0 and
	 * slot 35 maps to 26.
	 */
	private static int playerInvSlotToPreviewIndex(int playerSlot) {
		if (playerSlot < PREVIEW_COLS) {
			return 27 + playerSlot;
		}
		int main = playerSlot - PREVIEW_COLS;
		int row = main / PREVIEW_COLS;
		int col = main % PREVIEW_COLS;
		return row * PREVIEW_COLS + col;
	}

	private record Layout(
			EscRect content,
			EscRect foot,
			EscRect carouselBand,
			EscRect carouselCenter,
			int previewGridTop,
			int previewBottom) {
	}
}
