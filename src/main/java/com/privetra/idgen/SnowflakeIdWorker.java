package com.privetra.idgen;

/**
 * 根据雪花原理，自定时间戳。
 * ┏━━━━━━━━━━━┳━━━━━━━━━━━━━━━┳━━━━━━━━━━┳━━━━━━━━━━┳━━━━━━━━━━┓
 * ┃  1 Bit    ┃    41 Bits    ┃ 5 Bits   ┃ 5 Bits   ┃ 12 Bits  ┃
 * ┣━━━━━━━━━━━╋━━━━━━━━━━━━━━━╋━━━━━━━━━━╋━━━━━━━━━━╋━━━━━━━━━━┫
 * ┃  不用     ┃  时间戳        ┃ DC 代码  ┃ 机器码   ┃ 顺序      ┃
 */
public class SnowflakeIdWorker {

    /**
     * Shared worker built by the static block with datacenter 2 and machine 3; the static helpers
     * below dereference it.
     */
    private static SnowflakeIdWorker instance;

    private long sequence = 0;
    private long lastTimestamp = -1;
    private long datacenterId;
    private long machineId;

    /** 时间来源 */
    private TimeSource timeSource;

    private SnowflakeIdWorker() {
    }

    private SnowflakeIdWorker(long datacenterId, long machineId) {
        // Both ids must fit in 5 bits, so the accepted range is 0 to 31.
        if (datacenterId > 31 || datacenterId < 0) {
            throw new IllegalArgumentException("datacenterId can't be greater than MAX_DATACENTER_NUM or less than 0");
        }
        if (machineId > 31 || machineId < 0) {
            throw new IllegalArgumentException("machineId can't be greater than MAX_MACHINE_NUM or less than 0");
        }
        this.datacenterId = datacenterId;
        this.machineId = machineId;
    }

    /**
     * 生成ID
     *
     * @return ID
     */
    public synchronized long nextId() {
        long timestamp = timeGen();

        // A clock that goes backwards could repeat an id already issued, so generation stops
        // instead.
        if (timestamp < lastTimestamp) {
            throw new RuntimeException("Clock moved backwards.  Refusing to generate id");
        }

        if (timestamp == lastTimestamp) {
            //当前毫秒内，则+1
            sequence = (sequence + 1) & 0xFFF;
            // The sequence wrapped from 4095 to 0, meaning 4096 ids were already issued this
            // millisecond, so it spins until the clock moves on.
            if (sequence == 0) {
                //当前毫秒内计数满了，则等待下一毫秒
                timestamp = waitNextMillis();
            }
        } else {
            // A new millisecond restarts the counter at 0.
            sequence = 0;
        }

        lastTimestamp = timestamp;

        // Time since the custom epoch goes above bit 22, then datacenter at 17, machine at 12,
        // sequence in the low 12 bits.
        return ((timestamp - 1480166465631L) << 22)
               | (datacenterId << 17)
               | (machineId << 12)
               | sequence;
    }

    /**
     * Busy-waits until the clock passes the last timestamp used.
     */
    private long waitNextMillis() {
        long timestamp = timeGen();
        while (timestamp <= lastTimestamp) {
            timestamp = timeGen();
        }
        return timestamp;
    }

    /**
     * A missing time source or a value below 1 falls back to the system clock, so a server time of
     * -1 is never used.
     */
    private long timeGen() {
        long ts = -2;
        if (timeSource != null) {
            ts = timeSource.getTimestamp();
        }
        return ts < 1 ? System.currentTimeMillis() : ts;
    }

    public static long generateId() {
        return instance.nextId();
    }

    /**
     * Replaces the source for the shared worker; later calls to nextId read it.
     */
    public static void setTimeSource(TimeSource timeSource) {
        instance.timeSource = timeSource;
    }

    static {
        instance = new SnowflakeIdWorker(2, 3);
    }

    /**
     * 时间来源
     */
    public interface TimeSource {
        long getTimestamp();
    }
}
