/*
 * Groups compile-time constants for scene numbers, device type codes and room indexes in nested
 * interfaces, whose fields are implicitly public, static and final. Because the DeviceType values
 * are constant expressions, they can serve as switch case labels, as the scene device list does
 * with DEVICE44 to DEVICE46.
 */
package com.britera.main.ic.room;

public class IcConstants {

    /**
     * Scene numbers 1 through 9, one per constant, with no zero entry.
     */
    public interface SenceType {
        int SENCE1 = 0x01;
        int SENCE2 = 0x02;
        int SENCE3 = 0x03;
        int SENCE4 = 0x04;
        int SENCE5 = 0x05;
        int SENCE6 = 0x06;
        int SENCE7 = 0x07;
        int SENCE8 = 0x08;
        int SENCE9 = 0x09;
    }

    /**
     * Device type codes: the high nibble is the category, the low nibble the variant.
     */
    public interface DeviceType {
        /**
         * Single-nibble building blocks 0x00 to 0x0a. The two-digit codes below shift one of them
         * into the high nibble and OR in another.
         */
        char DEVICE0 = 0x00;
        char DEVICE1 = 0x01;
        char DEVICE2 = 0x02;
        char DEVICE3 = 0x03;
        char DEVICE4 = 0x04;
        char DEVICE5 = 0x05;
        char DEVICE6 = 0x06;
        char DEVICE7 = 0x07;
        char DEVICE8 = 0x08;
        char DEVICE9 = 0x09;
        char DEVICEA = 0x0a;


        /**
         * Each combined value is a constant int expression that fits in a char, so Java narrows it
         * without a cast. For example, DEVICE12 is 0x01 << 4 | 0x02 = 0x12.
         */
        char DEVICE11 = IcConstants.DeviceType.DEVICE1 << 4 | IcConstants.DeviceType.DEVICE1;
        char DEVICE12 = IcConstants.DeviceType.DEVICE1 << 4 | IcConstants.DeviceType.DEVICE2;

        /**
         * DEVICE22 and DEVICE23 equal 0x22 and 0x23, the same values as the '"' and '#' characters
         * that the scene device list tests as zdmac prefixes.
         */
        char DEVICE21 = IcConstants.DeviceType.DEVICE2 << 4 | IcConstants.DeviceType.DEVICE1;
        char DEVICE22 = IcConstants.DeviceType.DEVICE2 << 4 | IcConstants.DeviceType.DEVICE2;
        char DEVICE23 = IcConstants.DeviceType.DEVICE2 << 4 | IcConstants.DeviceType.DEVICE3;


        char DEVICE31 = IcConstants.DeviceType.DEVICE3 << 4 | IcConstants.DeviceType.DEVICE1;
        char DEVICE32 = IcConstants.DeviceType.DEVICE3 << 4 | IcConstants.DeviceType.DEVICE2;
        char DEVICE33 = IcConstants.DeviceType.DEVICE3 << 4 | IcConstants.DeviceType.DEVICE3;

        char DEVICE34 = IcConstants.DeviceType.DEVICE3 << 4 | IcConstants.DeviceType.DEVICE4;
        char DEVICE41 = IcConstants.DeviceType.DEVICE4 << 4 | IcConstants.DeviceType.DEVICE1;
        char DEVICE42 = IcConstants.DeviceType.DEVICE4 << 4 | IcConstants.DeviceType.DEVICE2;
        char DEVICE43 = IcConstants.DeviceType.DEVICE4 << 4 | IcConstants.DeviceType.DEVICE3;
        /**
         * DEVICE44, DEVICE45 and DEVICE46 (0x44 to 0x46) are the codes that the scene device list
         * leaves out.
         */
        char DEVICE44 = IcConstants.DeviceType.DEVICE4 << 4 | IcConstants.DeviceType.DEVICE4;

        char DEVICE45 = IcConstants.DeviceType.DEVICE4 << 4 | IcConstants.DeviceType.DEVICE5;
        char DEVICE46 = IcConstants.DeviceType.DEVICE4 << 4 | IcConstants.DeviceType.DEVICE6;

        char DEVICE51 = IcConstants.DeviceType.DEVICE5 << 4 | IcConstants.DeviceType.DEVICE1;

        char DEVICE52 = IcConstants.DeviceType.DEVICE5 << 4 | IcConstants.DeviceType.DEVICE2;

        char DEVICE53 = IcConstants.DeviceType.DEVICE5 << 4 | IcConstants.DeviceType.DEVICE3;

        char DEVICE54 = IcConstants.DeviceType.DEVICE5 << 4 | IcConstants.DeviceType.DEVICE4;
        /**
         * Codes jump from 0x54 to 0x71; no codes with a high nibble of 6 are defined here.
         */
        char DEVICE71 = IcConstants.DeviceType.DEVICE7 << 4 | IcConstants.DeviceType.DEVICE1;
        char DEVICE72 = IcConstants.DeviceType.DEVICE7 << 4 | IcConstants.DeviceType.DEVICE2;
        char DEVICE73 = IcConstants.DeviceType.DEVICE7 << 4 | IcConstants.DeviceType.DEVICE3;
        char DEVICE74 = IcConstants.DeviceType.DEVICE7 << 4 | IcConstants.DeviceType.DEVICE4;
        char DEVICE75 = IcConstants.DeviceType.DEVICE7 << 4 | IcConstants.DeviceType.DEVICE5;
        char DEVICE76 = IcConstants.DeviceType.DEVICE7 << 4 | IcConstants.DeviceType.DEVICE6;
        char DEVICE77 = IcConstants.DeviceType.DEVICE7 << 4 | IcConstants.DeviceType.DEVICE7;
        char DEVICE80 = IcConstants.DeviceType.DEVICE8 << 4 | IcConstants.DeviceType.DEVICE0;
        char DEVICE81 = IcConstants.DeviceType.DEVICE8 << 4 | IcConstants.DeviceType.DEVICE1;
        char DEVICE82 = IcConstants.DeviceType.DEVICE8 << 4 | IcConstants.DeviceType.DEVICE2;
        char DEVICE83 = IcConstants.DeviceType.DEVICE8 << 4 | IcConstants.DeviceType.DEVICE3;
        char DEVICE84 = IcConstants.DeviceType.DEVICE8 << 4 | IcConstants.DeviceType.DEVICE4;
        char DEVICE85 = IcConstants.DeviceType.DEVICE8 << 4 | IcConstants.DeviceType.DEVICE5;
        char DEVICE86 = IcConstants.DeviceType.DEVICE8 << 4 | IcConstants.DeviceType.DEVICE6;
        char DEVICE87 = IcConstants.DeviceType.DEVICE8 << 4 | IcConstants.DeviceType.DEVICE7;
        char DEVICE88 = IcConstants.DeviceType.DEVICE8 << 4 | IcConstants.DeviceType.DEVICE8;
        char DEVICE89 = IcConstants.DeviceType.DEVICE8 << 4 | IcConstants.DeviceType.DEVICE9;
        /**
         * Literal low nibbles are used from here on. For example, DEVICE8F is 0x08 << 4 | 0x0f =
         * 0x8f.
         */
        char DEVICE8A = IcConstants.DeviceType.DEVICE8 << 4 | 0x0a;
        char DEVICE8B = IcConstants.DeviceType.DEVICE8 << 4 | 0x0b;
        char DEVICE8C = IcConstants.DeviceType.DEVICE8 << 4 | 0x0c;
        char DEVICE8D = IcConstants.DeviceType.DEVICE8 << 4 | 0x0d;
        char DEVICE8E = IcConstants.DeviceType.DEVICE8 << 4 | 0x0e;
        char DEVICE8F = IcConstants.DeviceType.DEVICE8 << 4 | 0x0f;
        char DEVICE90 = IcConstants.DeviceType.DEVICE9 << 4 | IcConstants.DeviceType.DEVICE0;
        char DEVICE91 = IcConstants.DeviceType.DEVICE9 << 4 | IcConstants.DeviceType.DEVICE1;
        char DEVICE92 = IcConstants.DeviceType.DEVICE9 << 4 | IcConstants.DeviceType.DEVICE2;
        char DEVICE93 = IcConstants.DeviceType.DEVICE9 << 4 | IcConstants.DeviceType.DEVICE3;
        char DEVICE94 = IcConstants.DeviceType.DEVICE9 << 4 | IcConstants.DeviceType.DEVICE4;
        char DEVICE95 = IcConstants.DeviceType.DEVICE9 << 4 | IcConstants.DeviceType.DEVICE5;
        char DEVICE96 = IcConstants.DeviceType.DEVICE9 << 4 | IcConstants.DeviceType.DEVICE6;


        /**
         * DEVICEA supplies the high nibble, giving 0xa0 through 0xa9 in this run.
         */
        char DEVICEA0 = IcConstants.DeviceType.DEVICEA << 4 | IcConstants.DeviceType.DEVICE0;
        char DEVICEA1 = IcConstants.DeviceType.DEVICEA << 4 | IcConstants.DeviceType.DEVICE1;
        char DEVICEA2 = IcConstants.DeviceType.DEVICEA << 4 | IcConstants.DeviceType.DEVICE2;
        char DEVICEA3 = IcConstants.DeviceType.DEVICEA << 4 | IcConstants.DeviceType.DEVICE3;
        char DEVICEA4 = IcConstants.DeviceType.DEVICEA << 4 | IcConstants.DeviceType.DEVICE4;
        char DEVICEA5 = IcConstants.DeviceType.DEVICEA << 4 | IcConstants.DeviceType.DEVICE5;

        char DEVICEA6 = IcConstants.DeviceType.DEVICEA << 4 | IcConstants.DeviceType.DEVICE6;
        char DEVICEA7 = IcConstants.DeviceType.DEVICEA << 4 | IcConstants.DeviceType.DEVICE7;
        char DEVICEA8 = IcConstants.DeviceType.DEVICEA << 4 | IcConstants.DeviceType.DEVICE8;
        char DEVICEA9 = (IcConstants.DeviceType.DEVICEA << 4) | IcConstants.DeviceType.DEVICE9;

        /**
         * The parentheses around the shift do not change the value, because << binds tighter than
         * |.
         */
        char DEVICEAA = (IcConstants.DeviceType.DEVICEA << 4) | 0x0a;
        char DEVICEAB = (IcConstants.DeviceType.DEVICEA << 4) | 0x0b;
        char DEVICEAC = (IcConstants.DeviceType.DEVICEA << 4) | 0x0c;
        char DEVICEAD = (IcConstants.DeviceType.DEVICEA << 4) | 0x0d;
        char DEVICEAE = (IcConstants.DeviceType.DEVICEA << 4) | 0x0e;
        char DEVICEAF = (IcConstants.DeviceType.DEVICEA << 4) | 0x0f;

        /**
         * No single-nibble constant exists for 0x0b, so the literal is shifted. For example,
         * DEVICEB6 is 0xb0 | 0x06 = 0xb6, the highest code defined.
         */
        char DEVICEB0 = (0x0b << 4) | IcConstants.DeviceType.DEVICE0;
        char DEVICEB1 = (0x0b << 4) | IcConstants.DeviceType.DEVICE1;
        char DEVICEB2 = (0x0b << 4) | IcConstants.DeviceType.DEVICE2;
        char DEVICEB3 = (0x0b << 4) | IcConstants.DeviceType.DEVICE3;
        char DEVICEB4 = (0x0b << 4) | IcConstants.DeviceType.DEVICE4;
        char DEVICEB5 = (0x0b << 4) | IcConstants.DeviceType.DEVICE5;
        char DEVICEB6 = (0x0b << 4) | IcConstants.DeviceType.DEVICE6;
    }

    /**
     * Room indexes start at 0, unlike the scene numbers, and run to 6.
     */
    public interface RoomType {
        int ROOM1 = 0;
        int ROOM2 = 1;
        int ROOM3 = 2;
        int ROOM4 = 3;
        int ROOM5 = 4;
        int ROOM6 = 5;
        int ROOM7 = 6;
    }
}
