/*
 * Recognises the three type codes 0x44, 0x45 and 0x46 and maps each to a channel value.
 */
package com.obmetra.main.scene;

public class ScenceSwUtil {
    public final static char type44 = 0x44;
    public final static char type45 = 0x45;
    public final static char type46 = 0x46;

    public final static boolean isInType(char type) {
        switch (type) {
            case 0x44:
            case 0x45:
            case 0x46:
                return true;
        }
        return false;
    }
    
    public static int getChannelByType(char type) {
    	switch (type) {
		case 0x44:
			return 2;
		case 0x45:
			return 4;
		case 0x46:
			return 8;
		}
    	// -1 marks any code that isInType rejects.
    	return -1;
    }
}
