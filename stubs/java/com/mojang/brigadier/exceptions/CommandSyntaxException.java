// Stand-in for brigadier's CommandSyntaxException: a typed command that matches no usable node.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
