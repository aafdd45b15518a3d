/*
 * Maps numeric room, scene and device type codes to display strings and drawable IDs. One more
 * helper builds a channel label from two device records. The string helpers take a Context and
 * resolve through its Resources. The drawable helpers return raw IDs that callers load themselves.
 * Scene data is kept twice: as four parallel nine-entry arrays indexed 0 to 8, and as switch
 * helpers over the same 0 to 8 range with fallbacks. The scene-mask string helper alone numbers
 * scenes from 1. Device codes 160 to 182 repeat codes 128 to 150 shifted by 32.
 */
package com.obmetra.main.datas;

import android.content.Context;
import android.content.res.Resources;

import com.dooya.idsdk.R;

/**
 * Static lookup tables that turn numeric room, scene and device type codes into resource IDs.
 * Strings come from com.dooya.idsdk.R and drawables from com.britera.main.R, so each resource
 * must exist in the module its R class belongs to. The class keeps no state. Each helper has its
 * own fallback for an unknown code (null, an empty-string resource, a default drawable or -1), so
 * check which one applies before changing a caller.
 */
public class Utils {


    /**
     * Parallel to msceneNameArr, msceneIconArr and msceneBigIconArr: one scene index selects the
     * same slot in all four, so an entry must be added, removed or reordered in all four together.
     * All hold nine entries, indices 0 to 8. Example: index 2 is "leave" here, mode_leaving in the
     * name and icon arrays and mode_big_leaving in the big icon array.
     */
    public static final String[] msceneMaskArr = {"dining", "home", "leave", "office", "read", "sleep", "tv", "work", "wash"};

    /**
     * Scene label resources looked up by the same index as msceneMaskArr. Index 6 holds
     * R.string.play, the same resource getSenceMaskByType returns for code 7, so both paths show
     * the same text for that scene.
     */
    public static final int[] msceneNameArr = {
            R.string.mode_dinning,
            R.string.mode_home,
            R.string.mode_leaving,
            R.string.mode_working,
            R.string.mode_reading,
            R.string.mode_sleeping,
            R.string.play,
            R.string.mode_wakeup,
            R.string.mode_bath,};

    /**
     * Regular-size scene icons. getSceneBigIconId1 reads this array by index, while
     * getSenceIconByType returns the same nine drawables through its own switch, so a change here
     * must be repeated there.
     */
    public static final int[] msceneIconArr = {
            com.britera.main.R.drawable.mode_dinning,
            com.britera.main.R.drawable.mode_home,
            com.britera.main.R.drawable.mode_leaving,
            com.britera.main.R.drawable.mode_working,
            com.britera.main.R.drawable.mode_reading,
            com.britera.main.R.drawable.mode_sleeping,
            com.britera.main.R.drawable.mode_tv,
            com.britera.main.R.drawable.mode_wakeup,
            com.britera.main.R.drawable.mode_bath};

    /**
     * Large scene icons, read only by getSceneBigIconId. getSenceBigIconByType returns the same
     * drawables for codes 0 to 8 without touching this array, so keep the two in step by hand.
     */
    public static final int[] msceneBigIconArr = {
            com.britera.main.R.drawable.mode_big_dinning,
            com.britera.main.R.drawable.mode_big_home,
            com.britera.main.R.drawable.mode_big_leaving,
            com.britera.main.R.drawable.mode_big_working,
            com.britera.main.R.drawable.mode_big_reading,
            com.britera.main.R.drawable.mode_big_sleeping,
            com.britera.main.R.drawable.mode_big_tv,
            com.britera.main.R.drawable.mode_big_wakeup,
            com.britera.main.R.drawable.mode_big_bath};

    /**
     * Turns a room type code from 0 to 6 into a localized room name. Any other code returns null,
     * so callers must null-check before displaying. The codes match those of getResIdByRoomId,
     * which returns a picture instead of null for unknown codes.
     */
    public static final String getStrByRoomType(int type, Context mContext) {
        // Resources is fetched before the switch, so a null Context fails with a
        // NullPointerException even for a code that would have returned null.
        Resources mResources = mContext.getResources();

        // Example: type 3 resolves R.string.readRoom in the Context's current locale, while type 7
        // or -1 matches no case and drops through to the null return.
        switch (type) {
            case 0:
                return mResources.getString(R.string.bedRoom);
            case 1:
                return mResources.getString(R.string.livingRoom);
            case 2:
                return mResources.getString(R.string.kitchen);
            case 3:
                return mResources.getString(R.string.readRoom);
            case 4:
                return mResources.getString(R.string.babyRoom);
            case 5:
                return mResources.getString(R.string.bathRoom);
            case 6:
                return mResources.getString(R.string.otherRoom);
        }
        return null;
    }

    /**
     * Turns a scene code into a localized scene name. Codes run 1 to 9, one higher than the 0 to 8
     * indices of the scene arrays and icon helpers. Example: code 3 gives R.string.leave, while
     * the matching "leave" sits at msceneMaskArr[2], so subtract 1 when moving between the two.
     * Code 0 and anything above 9 return null.
     */
    public static final String getSenceMaskByType(int type, Context mContext) {
        Resources mResources = mContext.getResources();

        switch (type) {
            case 1:
                return mResources.getString(R.string.dining);
            case 2:
                return mResources.getString(R.string.home);
            case 3:
                return mResources.getString(R.string.leave);
            case 4:
                return mResources.getString(R.string.office);
            case 5:
                return mResources.getString(R.string.read);
            case 6:
                return mResources.getString(R.string.sleep);
            case 7:
                return mResources.getString(R.string.play);
            case 8:
                return mResources.getString(R.string.wake);
            case 9:
                // Code 9 reuses the room label resource bathRoom, the same string getStrByRoomType
                // returns for room code 5.
                return mResources.getString(R.string.bathRoom);
        }
        return null;
    }

    /**
     * Turns a device type code into a localized device name. Covered codes are 0 to 6, 17, 18, 33
     * to 35, 49 to 52, 65 to 70, 113 to 119, 128 to 153 and 160 to 182. Unlike the room and scene
     * helpers it never returns null, because the default branch resolves a resource instead. Codes
     * 7 to 10 and 81 to 84 have icons in getResidByDeivceType but no label here, so they fall to
     * that default.
     */
    public static final String getStrDeviceByType(int type, Context mContext) {
        Resources mResources = mContext.getResources();
        // In hex the case groups start at 0x00, 0x11, 0x21, 0x31, 0x41, 0x71, 0x80 and 0xA0.
        // Related cases therefore share a high hex digit, which helps when placing a new code.
        switch (type) {
            case 0:
                return mResources.getString(R.string.eight_six_add);
            case 1:
                return mResources.getString(R.string.OneRmotor);
            case 2:
                return mResources.getString(R.string.TwoRmotor);
            case 3:
                return mResources.getString(R.string.OneEmotor);
            case 4:
                return mResources.getString(R.string.TwoEmotor);
            case 5:
                return mResources.getString(R.string.OneWallRv);
            case 6:
                return mResources.getString(R.string.TwoWallRv);
            case 17:
                return mResources.getString(R.string.BothWayOfOpenCloseShader);

            case 18:
                return mResources.getString(R.string.OneWayOfOpenCloseShader);

            case 33:
                return mResources.getString(R.string.BothWaySocket);
            case 34:
                return mResources.getString(R.string.EightTransfDriver);
            case 35:
                return mResources.getString(R.string.ThirtyTransfDriver);

            // Each of 49 to 52 gets its own label here, yet getResidByDeivceType draws them with
            // two icons: 49 and 50 share device_light_common, and 51 and 52 share
            // device_light_adjust.
            case 49:
                return mResources.getString(R.string.OutletOutsize);
            case 50:
                return mResources.getString(R.string.OutletInner);

            case 51:
                return mResources.getString(R.string.ChangeOutletOutsize);
            case 52:
                return mResources.getString(R.string.ChangeOutletInner);

            // Codes 65 to 70 each get a distinct label, but all six share the single drawable
            // device_curtain_emitter2 in getResidByDeivceType.
            case 65:
                return mResources.getString(R.string.OneKeyPassing);
            case 66:
                return mResources.getString(R.string.Controler);
            case 67:
                return mResources.getString(R.string.RainScenery);
            case 68:
                return mResources.getString(R.string.TwoScenePassing);
            case 69:
                return mResources.getString(R.string.FoureScenePassing);
            case 70:
                return mResources.getString(R.string.EightScenePassing);

            case 113:
                return mResources.getString(R.string.socket);
            case 114:
                return mResources.getString(R.string.oneDriver);
            case 115:
                return mResources.getString(R.string.oneShader);
            case 116:
                return mResources.getString(R.string.oneReceiver);
            case 117:
                return mResources.getString(R.string.bothDriver);
            case 118:
                return mResources.getString(R.string.bothReceiver);
            case 119:
                return mResources.getString(R.string.pushDriver);

            // Codes 128 to 153 each get a distinct label. The codes 160 to 182 further down reuse
            // the labels of 128 to 150.
            case 128:
                return mResources.getString(R.string.motorized_curtain);
            case 129:
                return mResources.getString(R.string.motorized_roller_blinds);
            case 130:
                return mResources.getString(R.string.motorized_aluminium_verteian_blinds);
            case 131:
                return mResources.getString(R.string.motorized_wooden_venetian_blinds);
            case 132:
                return mResources.getString(R.string.motorized_hollow_aluminium_venetian_blinds);
            case 133:
                return mResources.getString(R.string.motorized_pleated_blinds);
            case 134:
                return mResources.getString(R.string.motorized_honeycomb_blinds);
            case 135:
                return mResources.getString(R.string.motorized_day_night_blinds);
            case 136:
                return mResources.getString(R.string.motorized_shangri_la_blind_blinds);
            case 137:
                return mResources.getString(R.string.motorized_muslin_blinds);
            case 138:
                return mResources.getString(R.string.motorized_roman_blinds);
            case 139:
                return mResources.getString(R.string.motorized_vertical_blinds);
            case 140:
                return mResources.getString(R.string.motorized_ceiling_curtain);
            case 141:
                return mResources.getString(R.string.motorized_roller_shutter);
            case 142:
                return mResources.getString(R.string.motorized_roller_door);
            case 143:
                return mResources.getString(R.string.outdoor_motorized_roller_aluminium_venetian_blinds);
            case 144:
                return mResources.getString(R.string.motorized_awning);
            case 145:
                return mResources.getString(R.string.outdoor_motorized_roller_blinds);
            case 146:
                return mResources.getString(R.string.outdoor_motorized_ceiling_curtain);
            case 147:
                return mResources.getString(R.string.motorized_window_opener);
            case 148:
                return mResources.getString(R.string.motorized_louver);
            case 149:
                return mResources.getString(R.string.motorized_projection_screen);
            case 150:
                return mResources.getString(R.string.motorized_clothes_rack);
            case 151:
                return mResources.getString(R.string.motorized_screen_window);
            case 152:
                return mResources.getString(R.string.motorized_vertical_screen_window);
            case 153:
                return mResources.getString(R.string.motorized_air_curtain);
            // From here each code repeats the label of the code 32 lower. Example: 165 is 133 + 32
            // and gives motorized_pleated_blinds. The icon helpers give these codes separate _both
            // drawables, so only the icon tells the two ranges apart. No codes 183 to 185 mirror
            // 151 to 153.
            case 160:
                return mResources.getString(R.string.motorized_curtain);
            case 161:
                return mResources.getString(R.string.motorized_roller_blinds);
            case 162:
                return mResources.getString(R.string.motorized_aluminium_verteian_blinds);
            case 163:
                return mResources.getString(R.string.motorized_wooden_venetian_blinds);
            case 164:
                return mResources.getString(R.string.motorized_hollow_aluminium_venetian_blinds);
            case 165:
                return mResources.getString(R.string.motorized_pleated_blinds);
            case 166:
                return mResources.getString(R.string.motorized_honeycomb_blinds);
            case 167:
                return mResources.getString(R.string.motorized_day_night_blinds);
            case 168:
                return mResources.getString(R.string.motorized_shangri_la_blind_blinds);
            case 169:
                return mResources.getString(R.string.motorized_muslin_blinds);
            case 170:
                return mResources.getString(R.string.motorized_roman_blinds);
            case 171:
                return mResources.getString(R.string.motorized_vertical_blinds);
            case 172:
                return mResources.getString(R.string.motorized_ceiling_curtain);
            case 173:
                return mResources.getString(R.string.motorized_roller_shutter);
            case 174:
                return mResources.getString(R.string.motorized_roller_door);
            case 175:
                return mResources.getString(R.string.outdoor_motorized_roller_aluminium_venetian_blinds);
            case 176:
                return mResources.getString(R.string.motorized_awning);
            case 177:
                return mResources.getString(R.string.outdoor_motorized_roller_blinds);
            case 178:
                return mResources.getString(R.string.outdoor_motorized_ceiling_curtain);
            case 179:
                return mResources.getString(R.string.motorized_window_opener);
            case 180:
                return mResources.getString(R.string.motorized_louver);
            case 181:
                return mResources.getString(R.string.motorized_projection_screen);
            case 182:
                return mResources.getString(R.string.motorized_clothes_rack);
            // Reached for every unlisted code, including negatives. It returns a resource string
            // rather than null, so callers can display the result without a check.
            default:
                return mResources.getString(R.string.empty);
        }
    }

    // The channel part is the numeric code of the fourth MAC character
    public static String getTransChannelName(DeviceInfo parentInfo, DeviceInfo deviceInfo) {
        // Builds "<parent name>-<channel> <device name>". A null parentInfo puts the literal text
        // null in front. deviceInfo must be non-null and zdmac must have at least four characters,
        // or charAt(3) throws. Example: parent name Hub, a zdmac beginning ABC1 and device name
        // Blind give "Hub-49 Blind", since (int) '1' is 49.
        return (parentInfo == null ? "null" : parentInfo.zdname) + "-" + (int) deviceInfo.zdmac.charAt(3) + " " + deviceInfo.zdname;
    }

    public static int getSceneBigIconId1(int type) {
        // Reads msceneIconArr, the regular-size icons, not msceneBigIconArr, so it returns the
        // same value getSenceIconByType gives for 0 to 8. Any type outside 0 to 8 throws
        // ArrayIndexOutOfBoundsException instead of falling back.
        return msceneIconArr[type];
    }

    public static int getSceneBigIconId(int type) {
        // Indexes msceneBigIconArr directly, so only 0 to 8 are valid and other values throw
        // ArrayIndexOutOfBoundsException. getSenceBigIconByType returns the same drawables but
        // falls back to scene_photo instead.
        return msceneBigIconArr[type];
    }

    /**
     * Turns a device type code into a large device drawable from the set with suffix 2. It lists
     * codes 113 to 119, 128 to 153 and 160 to 182 in the same order getResidByDeivceType uses for
     * them, so keep the three device icon switches aligned when adding a type. Every other code,
     * including all below 113, returns device_curtain_juan, the drawable getResidByDeivceType
     * gives codes 1 to 6.
     */
    public static final int getBigResidByDeivceType(int type) {
        switch (type) {
            case 113:
                return com.britera.main.R.drawable.onewaydriver2;
            case 114:
                return com.britera.main.R.drawable.onewayshader2;
            case 115:
                return com.britera.main.R.drawable.onewayreceiver2;
            case 116:
                return com.britera.main.R.drawable.pushdriver2;
            case 117:
                return com.britera.main.R.drawable.socket2;
            case 118:
                return com.britera.main.R.drawable.bothwaydriver2;
            case 119:
                return com.britera.main.R.drawable.bothwayreceiver2;

            // Codes 128 to 150 map to the same drawable sequence in all three device icon helpers,
            // which differ only by suffix: none, 2 or 3.
            case 128:
                return com.britera.main.R.drawable.motorized_curtain2;
            case 129:
                return com.britera.main.R.drawable.motorized_roller_blinds2;
            case 130:
                return com.britera.main.R.drawable.motorized_aluminium_verteian_blinds2;
            case 131:
                return com.britera.main.R.drawable.motorized_wooden_venetian_blinds2;
            case 132:
                return com.britera.main.R.drawable.motorized_hollow_aluminium_venetian_blinds2;
            case 133:
                return com.britera.main.R.drawable.motorized_pleated_blinds2;
            case 134:
                return com.britera.main.R.drawable.motorized_honeycomb_blinds2;
            case 135:
                return com.britera.main.R.drawable.motorized_day_night_blinds2;
            case 136:
                return com.britera.main.R.drawable.motorized_shangri_la_blind_blinds2;
            case 137:
                return com.britera.main.R.drawable.motorized_muslin_blinds2;
            case 138:
                return com.britera.main.R.drawable.motorized_roman_blinds2;
            case 139:
                return com.britera.main.R.drawable.motorized_vertical_blinds2;
            case 140:
                return com.britera.main.R.drawable.motorized_ceiling_curtain2;
            case 141:
                return com.britera.main.R.drawable.motorized_roller_shutter2;
            case 142:
                return com.britera.main.R.drawable.motorized_roller_door2;
            case 143:
                return com.britera.main.R.drawable.outdoor_motorized_roller_aluminium_venetian_blinds2;
            case 144:
                return com.britera.main.R.drawable.motorized_awning2;
            case 145:
                return com.britera.main.R.drawable.outdoor_motorized_roller_blinds2;
            case 146:
                return com.britera.main.R.drawable.outdoor_motorized_ceiling_curtain2;
            case 147:
                return com.britera.main.R.drawable.motorized_window_opener2;
            case 148:
                return com.britera.main.R.drawable.motorized_louver2;
            case 149:
                return com.britera.main.R.drawable.motorized_projection_screen2;
            case 150:
                return com.britera.main.R.drawable.motorized_clothes_rack2;
            case 151:
                // Codes 151 and 152 share one drawable and 153 has its own. The 160 range has no
                // counterpart for these three.
                return com.britera.main.R.drawable.blind_touqi_ico2;
            case 152:
                return com.britera.main.R.drawable.blind_touqi_ico2;
            case 153:
                return com.britera.main.R.drawable.roller_tq_ico2;

            // Codes 160 to 182 pick the _both variant of the drawable listed for the code 32
            // lower. Example: 160 gets motorized_curtain2_both, where 128 gets motorized_curtain2.
            case 160:
                return com.britera.main.R.drawable.motorized_curtain2_both;
            case 161:
                return com.britera.main.R.drawable.motorized_roller_blinds2_both;
            case 162:
                return com.britera.main.R.drawable.motorized_aluminium_verteian_blinds2_both;
            case 163:
                return com.britera.main.R.drawable.motorized_wooden_venetian_blinds2_both;
            case 164:
                return com.britera.main.R.drawable.motorized_hollow_aluminium_venetian_blinds2_both;
            case 165:
                return com.britera.main.R.drawable.motorized_pleated_blinds2_both;
            case 166:
                return com.britera.main.R.drawable.motorized_honeycomb_blinds2_both;
            case 167:
                return com.britera.main.R.drawable.motorized_day_night_blinds2_both;
            case 168:
                return com.britera.main.R.drawable.motorized_shangri_la_blind_blinds2_both;
            case 169:
                return com.britera.main.R.drawable.motorized_muslin_blinds2_both;
            case 170:
                return com.britera.main.R.drawable.motorized_roman_blinds2_both;
            case 171:
                return com.britera.main.R.drawable.motorized_vertical_blinds2_both;
            case 172:
                return com.britera.main.R.drawable.motorized_ceiling_curtain2_both;
            case 173:
                return com.britera.main.R.drawable.motorized_roller_shutter2_both;
            case 174:
                return com.britera.main.R.drawable.motorized_roller_door2_both;
            case 175:
                return com.britera.main.R.drawable.outdoor_motorized_roller_aluminium_venetian_blinds2_both;
            case 176:
                return com.britera.main.R.drawable.motorized_awning2_both;
            case 177:
                return com.britera.main.R.drawable.outdoor_motorized_roller_blinds2_both;
            case 178:
                return com.britera.main.R.drawable.outdoor_motorized_ceiling_curtain2_both;
            case 179:
                return com.britera.main.R.drawable.motorized_window_opener2_both;
            case 180:
                return com.britera.main.R.drawable.motorized_louver2_both;
            case 181:
                return com.britera.main.R.drawable.motorized_projection_screen2_both;
            case 182:
                return com.britera.main.R.drawable.motorized_clothes_rack2_both;
        }

        // The fallback is a real drawable, so unlike getResidByDeivceType this never returns -1
        // and the result can be loaded without a check.
        return com.britera.main.R.drawable.device_curtain_juan;
    }

    /**
     * Covers the same codes with the same fallback as getBigResidByDeivceType but returns the
     * suffix 3 drawables. A code added to one of these two switches needs a matching case in the
     * other, or it quietly gets device_curtain_juan.
     */
    public static final int getBigResidByDeivceType2(int type) {
        switch (type) {
            case 113:
                return com.britera.main.R.drawable.onewaydriver3;
            case 114:
                return com.britera.main.R.drawable.onewayshader3;
            case 115:
                return com.britera.main.R.drawable.onewayreceiver3;
            case 116:
                return com.britera.main.R.drawable.pushdriver3;
            case 117:
                return com.britera.main.R.drawable.socket3;
            case 118:
                return com.britera.main.R.drawable.bothwaydriver3;
            case 119:
                return com.britera.main.R.drawable.bothwayreceiver3;

            case 128:
                return com.britera.main.R.drawable.motorized_curtain3;
            case 129:
                return com.britera.main.R.drawable.motorized_roller_blinds3;
            case 130:
                return com.britera.main.R.drawable.motorized_aluminium_verteian_blinds3;
            case 131:
                return com.britera.main.R.drawable.motorized_wooden_venetian_blinds3;
            case 132:
                return com.britera.main.R.drawable.motorized_hollow_aluminium_venetian_blinds3;
            case 133:
                return com.britera.main.R.drawable.motorized_pleated_blinds3;
            case 134:
                return com.britera.main.R.drawable.motorized_honeycomb_blinds3;
            case 135:
                return com.britera.main.R.drawable.motorized_day_night_blinds3;
            case 136:
                return com.britera.main.R.drawable.motorized_shangri_la_blind_blinds3;
            case 137:
                return com.britera.main.R.drawable.motorized_muslin_blinds3;
            case 138:
                return com.britera.main.R.drawable.motorized_roman_blinds3;
            case 139:
                return com.britera.main.R.drawable.motorized_vertical_blinds3;
            case 140:
                return com.britera.main.R.drawable.motorized_ceiling_curtain3;
            case 141:
                return com.britera.main.R.drawable.motorized_roller_shutter3;
            case 142:
                return com.britera.main.R.drawable.motorized_roller_door3;
            case 143:
                return com.britera.main.R.drawable.outdoor_motorized_roller_aluminium_venetian_blinds3;
            case 144:
                return com.britera.main.R.drawable.motorized_awning3;
            case 145:
                return com.britera.main.R.drawable.outdoor_motorized_roller_blinds3;
            case 146:
                return com.britera.main.R.drawable.outdoor_motorized_ceiling_curtain3;
            case 147:
                return com.britera.main.R.drawable.motorized_window_opener3;
            case 148:
                return com.britera.main.R.drawable.motorized_louver3;
            case 149:
                return com.britera.main.R.drawable.motorized_projection_screen3;
            case 150:
                return com.britera.main.R.drawable.motorized_clothes_rack3;
            case 151:
                return com.britera.main.R.drawable.blind_touqi_ico3;
            case 152:
                return com.britera.main.R.drawable.blind_touqi_ico3;
            case 153:
                return com.britera.main.R.drawable.roller_tq_ico3;

            // Example: 170 is 138 + 32 and returns motorized_roman_blinds3_both, where 138 returns
            // motorized_roman_blinds3.
            case 160:
                return com.britera.main.R.drawable.motorized_curtain3_both;
            case 161:
                return com.britera.main.R.drawable.motorized_roller_blinds3_both;
            case 162:
                return com.britera.main.R.drawable.motorized_aluminium_verteian_blinds3_both;
            case 163:
                return com.britera.main.R.drawable.motorized_wooden_venetian_blinds3_both;
            case 164:
                return com.britera.main.R.drawable.motorized_hollow_aluminium_venetian_blinds3_both;
            case 165:
                return com.britera.main.R.drawable.motorized_pleated_blinds3_both;
            case 166:
                return com.britera.main.R.drawable.motorized_honeycomb_blinds3_both;
            case 167:
                return com.britera.main.R.drawable.motorized_day_night_blinds3_both;
            case 168:
                return com.britera.main.R.drawable.motorized_shangri_la_blind_blinds3_both;
            case 169:
                return com.britera.main.R.drawable.motorized_muslin_blinds3_both;
            case 170:
                return com.britera.main.R.drawable.motorized_roman_blinds3_both;
            case 171:
                return com.britera.main.R.drawable.motorized_vertical_blinds3_both;
            case 172:
                return com.britera.main.R.drawable.motorized_ceiling_curtain3_both;
            case 173:
                return com.britera.main.R.drawable.motorized_roller_shutter3_both;
            case 174:
                return com.britera.main.R.drawable.motorized_roller_door3_both;
            case 175:
                return com.britera.main.R.drawable.outdoor_motorized_roller_aluminium_venetian_blinds3_both;
            case 176:
                return com.britera.main.R.drawable.motorized_awning3_both;
            case 177:
                return com.britera.main.R.drawable.outdoor_motorized_roller_blinds3_both;
            case 178:
                return com.britera.main.R.drawable.outdoor_motorized_ceiling_curtain3_both;
            case 179:
                return com.britera.main.R.drawable.motorized_window_opener3_both;
            case 180:
                return com.britera.main.R.drawable.motorized_louver3_both;
            case 181:
                return com.britera.main.R.drawable.motorized_projection_screen3_both;
            case 182:
                return com.britera.main.R.drawable.motorized_clothes_rack3_both;
        }

        return com.britera.main.R.drawable.device_curtain_juan;
    }

    /**
     * Turns a room type code into a room picture for the same 0 to 6 codes that getStrByRoomType
     * names. Any other code returns n_choose_pic, which getSenceIconByType also uses as its
     * fallback.
     */
    public static final int getResIdByRoomId(int type) {
        switch (type) {
            case 0:
                return com.britera.main.R.drawable.room_living;
            case 1:
                return com.britera.main.R.drawable.room_keting;
            case 2:
                return com.britera.main.R.drawable.room_kitchen;
            case 3:
                return com.britera.main.R.drawable.room_study;
            case 4:
                return com.britera.main.R.drawable.room_toy;
            case 5:
                return com.britera.main.R.drawable.room_bath;
            case 6:
                return com.britera.main.R.drawable.room_other;
        }
        return com.britera.main.R.drawable.n_choose_pic;
    }

    /**
     * Turns a device type code into the standard device drawable and has the widest coverage of
     * the device helpers. Besides the codes getStrDeviceByType names, it also lists 7 to 10 and 81
     * to 84. Several codes share one drawable through fall-through cases, such as 1 to 6 and 65 to
     * 70. Unknown codes return -1, which is not a valid resource ID, so callers must test for it
     * before loading an image.
     */
    public static final int getResidByDeivceType(int type) {
        switch (type) {
            case 0:
                return com.britera.main.R.drawable.device_transponder;

            // Cases 1 to 6 fall through to one return. A new case placed among them without its
            // own return would also receive this drawable.
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                return com.britera.main.R.drawable.device_curtain_juan;
            case 7:
                return com.britera.main.R.drawable.device_curtain_mushutter;
            case 8:
            case 9:
            case 10:
                return com.britera.main.R.drawable.device_curtain_xh_shutter;
            case 17:
                return com.britera.main.R.drawable.device_curtain_xh_kaihe;
            case 18:
                return com.britera.main.R.drawable.device_curtain_kaihe;
            case 33:
                return com.britera.main.R.drawable.dooya_socket;
            // Codes 34 and 35 share device_transponder with code 0.
            case 34:
            case 35:
                return com.britera.main.R.drawable.device_transponder;

            case 49:
            case 50:
                return com.britera.main.R.drawable.device_light_common;
            case 51:
            case 52:
                return com.britera.main.R.drawable.device_light_adjust;
            case 65:
            case 66:
            case 67:
            case 68:
            case 69:
            case 70:
                return com.britera.main.R.drawable.device_curtain_emitter2;
            // Codes 81 to 84 have icons only. getStrDeviceByType labels them with its default
            // resource.
            case 81:
                return com.britera.main.R.drawable.device_tv;
            case 82:
                return com.britera.main.R.drawable.device_dvd;
            case 83:
                return com.britera.main.R.drawable.device_sounds;
            case 84:
                return com.britera.main.R.drawable.device_airconditioner;

            case 113:
                return com.britera.main.R.drawable.onewaydriver;
            case 114:
                return com.britera.main.R.drawable.onewayshader;
            case 115:
                return com.britera.main.R.drawable.onewayreceiver;
            case 116:
                return com.britera.main.R.drawable.pushdriver;
            case 117:
                return com.britera.main.R.drawable.socket;
            case 118:
                return com.britera.main.R.drawable.bothwaydriver;
            case 119:
                return com.britera.main.R.drawable.bothwayreceiver;

            case 128:
                return com.britera.main.R.drawable.motorized_curtain;
            case 129:
                return com.britera.main.R.drawable.motorized_roller_blinds;
            case 130:
                return com.britera.main.R.drawable.motorized_aluminium_verteian_blinds;
            case 131:
                return com.britera.main.R.drawable.motorized_wooden_venetian_blinds;
            case 132:
                return com.britera.main.R.drawable.motorized_hollow_aluminium_venetian_blinds;
            case 133:
                return com.britera.main.R.drawable.motorized_pleated_blinds;
            case 134:
                return com.britera.main.R.drawable.motorized_honeycomb_blinds;
            case 135:
                return com.britera.main.R.drawable.motorized_day_night_blinds;
            case 136:
                return com.britera.main.R.drawable.motorized_shangri_la_blind_blinds;
            case 137:
                return com.britera.main.R.drawable.motorized_muslin_blinds;
            case 138:
                return com.britera.main.R.drawable.motorized_roman_blinds;
            case 139:
                return com.britera.main.R.drawable.motorized_vertical_blinds;
            case 140:
                return com.britera.main.R.drawable.motorized_ceiling_curtain;
            case 141:
                return com.britera.main.R.drawable.motorized_roller_shutter;
            case 142:
                return com.britera.main.R.drawable.motorized_roller_door;
            case 143:
                return com.britera.main.R.drawable.outdoor_motorized_roller_aluminium_venetian_blinds;
            case 144:
                return com.britera.main.R.drawable.motorized_awning;
            case 145:
                return com.britera.main.R.drawable.outdoor_motorized_roller_blinds;
            case 146:
                return com.britera.main.R.drawable.outdoor_motorized_ceiling_curtain;
            case 147:
                return com.britera.main.R.drawable.motorized_window_opener;
            case 148:
                return com.britera.main.R.drawable.motorized_louver;
            case 149:
                return com.britera.main.R.drawable.motorized_projection_screen;
            case 150:
                return com.britera.main.R.drawable.motorized_clothes_rack;
            case 151:
                // Codes 151 and 152 share blind_touqi_ico1, mirroring how the two big-icon helpers
                // share one drawable for these codes.
                return com.britera.main.R.drawable.blind_touqi_ico1;
            case 152:
                return com.britera.main.R.drawable.blind_touqi_ico1;
            case 153:
                return com.britera.main.R.drawable.roller_tq_ico1;

            case 160:
                return com.britera.main.R.drawable.motorized_curtain_both;
            case 161:
                return com.britera.main.R.drawable.motorized_roller_blinds_both;
            case 162:
                return com.britera.main.R.drawable.motorized_aluminium_verteian_blinds_both;
            case 163:
                return com.britera.main.R.drawable.motorized_wooden_venetian_blinds_both;
            case 164:
                return com.britera.main.R.drawable.motorized_hollow_aluminium_venetian_blinds_both;
            case 165:
                return com.britera.main.R.drawable.motorized_pleated_blinds_both;
            case 166:
                return com.britera.main.R.drawable.motorized_honeycomb_blinds_both;
            case 167:
                return com.britera.main.R.drawable.motorized_day_night_blinds_both;
            case 168:
                return com.britera.main.R.drawable.motorized_shangri_la_blind_blinds_both;
            case 169:
                return com.britera.main.R.drawable.motorized_muslin_blinds_both;
            case 170:
                return com.britera.main.R.drawable.motorized_roman_blinds_both;
            case 171:
                return com.britera.main.R.drawable.motorized_vertical_blinds_both;
            case 172:
                return com.britera.main.R.drawable.motorized_ceiling_curtain_both;
            case 173:
                return com.britera.main.R.drawable.motorized_roller_shutter_both;
            case 174:
                return com.britera.main.R.drawable.motorized_roller_door_both;
            case 175:
                return com.britera.main.R.drawable.outdoor_motorized_roller_aluminium_venetian_blinds_both;
            case 176:
                return com.britera.main.R.drawable.motorized_awning_both;
            case 177:
                return com.britera.main.R.drawable.outdoor_motorized_roller_blinds_both;
            case 178:
                return com.britera.main.R.drawable.outdoor_motorized_ceiling_curtain_both;
            case 179:
                return com.britera.main.R.drawable.motorized_window_opener_both;
            case 180:
                return com.britera.main.R.drawable.motorized_louver_both;
            case 181:
                return com.britera.main.R.drawable.motorized_projection_screen_both;
            case 182:
                return com.britera.main.R.drawable.motorized_clothes_rack_both;
        }

        // Only this device helper signals an unknown code with -1. The two big-icon helpers return
        // device_curtain_juan instead.
        return -1;
    }

    /**
     * Switch form of msceneBigIconArr for codes 0 to 8, returning the same drawable as
     * getSceneBigIconId for each. Out-of-range codes get scene_photo instead of an exception.
     * Codes here are 0-based, so subtract 1 from a getSenceMaskByType code first. Example: mask
     * code 1 (dining) becomes 0 here.
     */
    public static final int getSenceBigIconByType(int type) {
        switch (type) {
            case 0:
                return com.britera.main.R.drawable.mode_big_dinning;
            case 1:
                return com.britera.main.R.drawable.mode_big_home;
            case 2:
                return com.britera.main.R.drawable.mode_big_leaving;
            case 3:
                return com.britera.main.R.drawable.mode_big_working;
            case 4:
                return com.britera.main.R.drawable.mode_big_reading;
            case 5:
                return com.britera.main.R.drawable.mode_big_sleeping;
            case 6:
                return com.britera.main.R.drawable.mode_big_tv;
            case 7:
                return com.britera.main.R.drawable.mode_big_wakeup;
            case 8:
                return com.britera.main.R.drawable.mode_big_bath;

        }
        return com.britera.main.R.drawable.scene_photo;
    }

    /**
     * Switch form of msceneIconArr. It gives the same values as getSceneBigIconId1 for 0 to 8 and
     * n_choose_pic for any other code. That includes mask code 9 if it is passed without
     * subtracting 1.
     */
    public static final int getSenceIconByType(int type) {
        switch (type) {
            case 0:
                return com.britera.main.R.drawable.mode_dinning;
            case 1:
                return com.britera.main.R.drawable.mode_home;
            case 2:
                return com.britera.main.R.drawable.mode_leaving;
            case 3:
                return com.britera.main.R.drawable.mode_working;
            case 4:
                return com.britera.main.R.drawable.mode_reading;
            case 5:
                return com.britera.main.R.drawable.mode_sleeping;
            case 6:
                return com.britera.main.R.drawable.mode_tv;
            case 7:
                return com.britera.main.R.drawable.mode_wakeup;
            case 8:
                return com.britera.main.R.drawable.mode_bath;

        }
        return com.britera.main.R.drawable.n_choose_pic;
    }
}
