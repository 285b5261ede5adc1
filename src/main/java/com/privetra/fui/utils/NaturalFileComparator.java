package com.privetra.fui.utils;

import java.io.File;
import java.math.BigInteger;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

 /**
     * Compare two File objects using alphanumeric collation for the name,
     * so that e.g. "file10" is sorted *after* "file9".
     */
    public class NaturalFileComparator implements Comparator {
        public static final NaturalFileComparator INSTANCE = new NaturalFileComparator();

        private NaturalFileComparator() {
            // only allows singleton
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareFiles((File) o1, (File) o2);
        }

        /**
         * Each match is a run of non-digits followed by a run of digits; either run may be empty,
         * so a final empty match occurs at the end of the input.
         */
        private static final Pattern chunkPattern = Pattern.compile("(\\D*)(\\d*)");

        /**
         * @result a negative integer, zero, or a positive integer as
         * this object is less than, equal to, or greater than the specified object.
         */
        public int compareFiles(File f1, File f2) {
            final Matcher m1 = chunkPattern.matcher(f1.getName());
            final Matcher m2 = chunkPattern.matcher(f2.getName());
            // Stops when either name runs out of chunks; the second find is skipped once the first
            // has failed.
            while (m1.find() && m2.find()) {
                final String nonDigit1 = m1.group(1), nonDigit2 = m2.group(1);
                int cmp = nonDigit1.compareTo(nonDigit2);
                if (cmp != 0) return cmp;
                
                final String digit1 = m1.group(2), digit2 = m2.group(2);
                if (digit1.isEmpty()) {
                    return digit2.isEmpty() ? 0 : -1;
                } else if (digit2.isEmpty()) {
                    return +1;
                } else {
                    // BigInteger keeps digit runs of any length from overflowing; "007" and "7"
                    // compare equal here.
                    BigInteger i1 = new BigInteger(digit1), i2 = new BigInteger(digit2);
                    cmp = i1.compareTo(i2);
                    if (cmp != 0) return cmp;
                }
            }
           
            if (m1.hitEnd() && m2.hitEnd()) return 0;
           
            // The name that ran out first sorts first.
            return m1.hitEnd() ? -1 : +1;
        }
    }
