package com.privetra.idgen.codec;

/**
 * The 64 URL-safe characters that short ids are written in.
 */
class Alphabet {

    private static final String CHARACTERS =
            "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_-";

    /**
     * The character for a value from 0 to 63.
     */
    static Character charAt(Integer index) {
        return CHARACTERS.charAt(index);
    }
}
