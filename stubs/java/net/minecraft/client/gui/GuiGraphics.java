// Stand-in for Minecraft's GuiGraphics: draws nothing, but records the text and items drawn and where.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    /** One drawn string. */
    public record Text(String text, int x, int y, int color) {
    }

    private final PoseStack pose = new PoseStack();
    private final List<Text> texts = new ArrayList<>();
    private final List<ItemStack> items = new ArrayList<>();

    public PoseStack m_280168_() {
        return pose;
    }

    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        texts.add(new Text(text.text(), x, y, color));
        return x + font.m_92895_(text.text());
    }

    public void m_280480_(ItemStack stack, int x, int y) {
        items.add(stack);
    }

    public void m_280370_(Font font, ItemStack stack, int x, int y) {
    }

    public void m_280677_(Font font, List<Component> lines, Optional<TooltipComponent> image, int x, int y) {
        // All lines share the given x and y and the image is ignored; the real tooltip is offset
        // from the mouse with its lines stacked.
        lines.forEach(line -> texts.add(new Text(line.getString(), x, y, 0xFFFFFF)));
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
    }

    public List<Text> texts() {
        return texts;
    }

    public List<ItemStack> items() {
        return items;
    }
}
