/*
 * Recognises three tag type codes and maps each to a channel value: 0x44 gives 2, 0x45 gives 4,
 * 0x46 gives 8, and any other code gives -1. isInType is true for exactly those three codes.
 */
package com.britera.main.tag;

public class TagUtil {
    public static final  char type44 = 0x44;
    public static final  char type45 = 0x45;
    public static final  char type46 = 0x46;
    
    public final static boolean isInType(char type ) {
       switch (type) {
       case type44 :
       case type45 :
       case type46 :
    	   return true;
       default:
           return false;
       }
    }
    
    public static int getChannelByType(char type) {
        int channel=-1;
        switch (type) {
        case type44 :
     	   channel = 2;
        	break;
        case type45 :
        	channel = 4;
        	break;
        case type46 :
     	   channel = 8;
        	break;
        default:
            // Reassigns the initial -1, so unknown types return -1 either way.
            channel=-1;
            break;
        }
        return channel;    
    }
}
