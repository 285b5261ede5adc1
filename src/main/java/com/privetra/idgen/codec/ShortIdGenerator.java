package com.privetra.idgen.codec;

public class ShortIdGenerator {

    /**
     * Static counter shared by every caller with no locking.
     */
    private static int sequence = 0;
    private static int lastSecond;

    private final static Long EPOCH = 1459707606518L;
    private static int workerId = 0;

    public static String generate() {
        // Whole seconds since EPOCH, truncated to int.
        int seconds = (int) Math.floor(1.0 * (System.currentTimeMillis() - EPOCH) * 0.001);
        if (seconds == lastSecond) {
            // Calls within the same second get distinct ids through this counter.
            sequence++;
        } else {
            sequence = 0;
            lastSecond = seconds;
        }

        String id = "";
        id += IdEncoder.encode(machineIdFun, 6);
        id += IdEncoder.encode(machineIdFun, workerId);
        // Left out when the sequence is zero, so the first id of each second is shorter.
        if (sequence > 0) id += IdEncoder.encode(machineIdFun, sequence);
        id += IdEncoder.encode(machineIdFun, seconds);
        return id;
    }

    private static IdEncoder.DigitMapper machineIdFun = new IdEncoder.DigitMapper() {

        @Override
        public Character map(Integer d) {
            // Receives values from 0 to 63 produced by IdEncoder.
            return Alphabet.charAt(d);
        }
    };

}
