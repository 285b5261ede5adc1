package com.privetra.idgen.codec;

class IdEncoder {

    /**
     * Emits one character per hex digit, lowest digit first, and always at least one, so 0 gives
     * one character.
     */
    static String encode(DigitMapper mapper, int id) {
        String rs = "";
        boolean complete = false;
        int i = 0;
        while (!complete) {
            // The mask sets bits 4 and 5 at random, so the mapper gets a value from 0 to 63.
            rs += mapper.map((id >> 4 * i) & 0xF | randomMask());
            complete = true;
            i++;
            // For example id 255 stops after two digits, because 255 is below 16 squared.
            if (id >= Math.pow(16, i)) complete = false;
        }
        return rs;
    }

    static int randomMask() {
        // Keeps only bits 4 and 5 of a random byte, giving 0, 16, 32 or 48.
        return (int) Math.floor(Math.random() * 256) & 0x30;
    }

    interface DigitMapper {
        Character map(Integer d);
    }

}
