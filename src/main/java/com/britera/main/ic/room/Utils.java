/*
 * Turns the small integer codes the app uses for rooms, scenes, device types and command values
 * into Android drawable ids and localised strings. Every method is static and keeps no state, so
 * the methods can be called in any order and share nothing but the generated R class. The methods
 * that take a Context read their strings through ct.getResources() and so need a non-null Context;
 * the others return drawable ids only. Each lookup is its own switch, and the same number can
 * stand for different things in different methods, so a caller must use the method that matches
 * the numbering of its data.
 */
package com.britera.main.ic.room;

import android.content.Context;
import android.content.res.Resources;

import com.britera.main.R;
import com.britera.main.datas.DeviceInfo;

/**
 * Has no fields and needs no instance; every member is a static lookup.
 */
public class Utils {

    /**
     * Maps room ids 0 to 6 to their room pictures. Any other value, negatives included, falls to
     * n_choose_pic, so the result is always a drawable id and never a sentinel.
     */
    public static final int getResIdByRoomId(int id){
        switch(id){
            case 0:
                return R.drawable.room_living;
            case 1:
                return R.drawable.room_keting;
            case 2:
                return R.drawable.room_kitchen;
            case 3:
                return R.drawable.room_study;
            case 4:
                return R.drawable.room_toy;
            case 5:
                return R.drawable.room_bath;
            case 6:
                return R.drawable.room_other;
            default:
                // getSenceIconByType also falls back to n_choose_pic, so an unknown room and an
                // unknown scene show the same placeholder.
                return R.drawable.n_choose_pic;
        }
    }

    /**
     * Returns the localised label for a scene id from 1 to 9, or null for any other id. The ids
     * here sit one above the type codes that getSenceIconByType and getSenceBigIconByType use for
     * the same scene. For example, home is case 2 here but case 1 there, and wake-up is case 8
     * here but case 7 there. A value from one numbering therefore lands on the neighbouring scene
     * in the other.
     */
    public static final String getSenceMaskByType(int id, Context ct) {

        String mask = null;
        // Resources are fetched before the switch, so a null Context throws here even for ids that
        // would have returned null.
        Resources res = ct.getResources();

        switch(id){
            // 环境-居家
            case 2:
                mask  = res.getString(R.string.home);
                break;
            // 环境-就餐
            case 1:
                mask  = res.getString(R.string.dining);
                break;
            // 环境-睡眠
            case 6:
                mask  = res.getString(R.string.sleep);
                break;
            // 环境-娱乐
            case 7:
                mask  = res.getString(R.string.play);
                break;
            // 环境-沐浴
            case 9:
                // The bathing scene reuses R.string.bathRoom, the same string getStrByRoomType
                // returns for room type 5, so editing that string changes both labels.
                mask  = res.getString(R.string.bathRoom);
                break;
            // 环境-学习
            case 5:
                mask  = res.getString(R.string.read);
                break;

            // 工作
            case 4:
                mask  = res.getString(R.string.office);
                break;

            // 离家
            case 3:
                mask  = res.getString(R.string.leave);
                break;

            // 起身模式
            case 8:
                mask  = res.getString(R.string.wake);
                break;
            default:
                // Unknown ids, including 0, give null rather than a string. This differs from
                // getStrDeviceByType, which always returns a string, so callers must check for
                // null before using the label.
                mask  = null;
                break;
        }
        return mask;
    }

    /**
     * Returns the large drawable for scene type codes 0 to 8. It uses the same case values as
     * getSenceIconByType, so one type code picks the same scene in both sizes. For example, type 6
     * gives mode_big_tv here and mode_tv there.
     */
    public final static int getSenceBigIconByType(int type){
        switch(type){
            // 环境-居家
            case 1:
                return R.drawable.mode_big_home;

            // 环境-就餐
            case 0:
                return R.drawable.mode_big_dinning;

            // 环境-睡眠
            case 5:
                return R.drawable.mode_big_sleeping;

            // 环境-娱乐
            case 6:
                return R.drawable.mode_big_tv;

            // 环境-沐浴
            case 8:
                return R.drawable.mode_big_bath;
            // 环境-学习
            case 4:
                return R.drawable.mode_big_reading;

            // 工作
            case 3:
                return R.drawable.mode_big_working;

            // 离家
            case 2:
                return R.drawable.mode_big_leaving;

            // 起身模式
            case 7:
                return R.drawable.mode_big_wakeup;
            default:
                // This large-size fallback is scene_photo, while the small method falls back to
                // n_choose_pic, so an unknown scene looks different at each size.
                return R.drawable.scene_photo;
        }
    }

    /**
     * Small-icon counterpart of getSenceBigIconByType with the same nine case values. When a scene
     * type is added, both switches must get it, or one size will drop to its default picture.
     */
    public final static int getSenceIconByType(int type){
        switch(type){
            // 环境-居家
            case 1:
                return R.drawable.mode_home;

                // 环境-就餐
            case 0:
                return R.drawable.mode_dinning;

                // 环境-睡眠
            case 5:
                return R.drawable.mode_sleeping;

                // 环境-娱乐
            case 6:
                return R.drawable.mode_tv;

                // 环境-沐浴
            case 8:
                return R.drawable.mode_bath;
                // 环境-学习
            case 4:
                return R.drawable.mode_reading;

                // 工作
            case 3:
                return R.drawable.mode_working;

                // 离家
            case 2:
                return R.drawable.mode_leaving;

                // 起身模式
            case 7:
                return R.drawable.mode_wakeup;
            default:
                return R.drawable.n_choose_pic;
        }
    }

    /**
     * Returns the localised room-type name for codes 0 to 6, or null otherwise. This numbering is
     * separate from getResIdByRoomId: code 0 here reads the bedroom string, while id 0 there draws
     * room_living. A room-type code cannot be passed to that method to get a matching picture.
     */
    public static final String getStrByRoomType(int type, Context ct){
        String name = null;
        // As in the scene-label method, a null Context fails on this line before the type is
        // checked.
        Resources res = ct.getResources();

        switch(type){
            case 1:
                name = res.getString(R.string.livingRoom);
                break;
            case 2:
                name = res.getString(R.string.kitchen);
                break;
            case 5:
                name = res.getString(R.string.bathRoom);
                break;
            case 4:
                name = res.getString(R.string.babyRoom);
                break;
            case 3:
                name = res.getString(R.string.readRoom);
                break;
            case 0:
                name = res.getString(R.string.bedRoom);
                break;
            case 6:
                name = res.getString(R.string.otherRoom);
                break;

            default:
                // Returns early with null, whereas getStrDeviceByType falls back to the
                // R.string.empty resource for unknown codes.
                return null;
        }

        return name;
    }

    /**
     * Resolves a device type code to its localised product name. The codes fall into several
     * groups: 0 to 6, 17 and 18, 33 to 35, 49 to 52, 65 to 70, 113 to 119, and the motor blocks
     * 128 to 150 and 160 to 182. Any code not listed reads R.string.empty. Because getString never
     * returns null, the result is never null once the Context is valid.
     */
    public static final String getStrDeviceByType(int type, Context ct) {
        String name = null;
        Resources res = ct.getResources();
        switch(type){
            case 0:
                name = res.getString(R.string.eight_six_add);
                break;
            case 4:
                name = res.getString(R.string.TwoEmotor);
                break;
            case 3:
                name = res.getString(R.string.OneEmotor);
                break;
            case 2:
                name = res.getString(R.string.TwoRmotor);
                break;
            case 1:
                name = res.getString(R.string.OneRmotor);
                break;
            case 5:
                name = res.getString(R.string.OneWallRv);
                break;
            case 6:
                name = res.getString(R.string.TwoWallRv);
                break;
            // Codes 65 to 70 each get their own name here, but getResidByDeivceType draws all six
            // with the single device_curtain_emitter2 picture.
            case 65:
                name = res.getString(R.string.OneKeyPassing);
                break;
            case 66:
                name = res.getString(R.string.Controler);
                break;
            case 69:
                name = res.getString(R.string.FoureScenePassing);
                break;
            case 33:
                name = res.getString(R.string.BothWaySocket);
                break;
            case 114:
                name = res.getString(R.string.oneDriver);
                break;

            case 115:
                name = res.getString(R.string.oneShader);
                break;

            case 117:
                name = res.getString(R.string.bothDriver);
                break;
            case 118:
                name = res.getString(R.string.bothReceiver);
                break;
            case 116:
                name = res.getString(R.string.oneReceiver);
                break;
            case 119:
                name = res.getString(R.string.pushDriver);
                break;
            case 113:
                name = res.getString(R.string.socket);
                break;
            case 34:
                name = res.getString(R.string.EightTransfDriver);
                break;
            case 35:
                name = res.getString(R.string.ThirtyTransfDriver);
                break;

            ///////////////////// 情景面板
            case 68:
                name = res.getString(R.string.TwoScenePassing);
                break;
            case 70:
                name = res.getString(R.string.EightScenePassing);
                break;

            //////////////////////////// 插座
            case 49:
                // The four outlet codes 49 to 52 read four distinct names here.
                // getResidByDeivceType pairs them into two icons instead: 49 and 50 share one, and
                // 51 and 52 share the other.
                name = res.getString(R.string.OutletOutsize);
                break;
            case 50:
                name = res.getString(R.string.OutletInner);
                break;

            case 51:
                name = res.getString(R.string.ChangeOutletOutsize);
                break;

            case 52:
                name = res.getString(R.string.ChangeOutletInner);
                break;

            ///////////////////// 遮阳篷
            case 17:
                name = res.getString(R.string.BothWayOfOpenCloseShader);
                break;
            case 18:
                name = res.getString(R.string.OneWayOfOpenCloseShader);
                break;
            case 67:
                name = res.getString(R.string.RainScenery);
                break;
            /**electrical curtain**/
            case 128: name = res.getString(R.string.motorized_curtain);break;//电动窗帘
            case 129: name = res.getString(R.string.motorized_roller_blinds);break;//电动卷帘

            case 130: name = res.getString(R.string.motorized_aluminium_verteian_blinds);break;//电动铝合金百叶窗
            case 131: name = res.getString(R.string.motorized_wooden_venetian_blinds);break;//电动木百叶窗

            case 132: name = res.getString(R.string.motorized_hollow_aluminium_venetian_blinds);break;//电动空心铝合金百叶窗
            case 133: name = res.getString(R.string.motorized_pleated_blinds);break;//电动百褶帘

            case 134: name = res.getString(R.string.motorized_honeycomb_blinds);break;//电动蜂巢帘
            case 135:name = res.getString(R.string.motorized_day_night_blinds);break;//电动日夜帘
            case 136:name = res.getString(R.string.motorized_shangri_la_blind_blinds);break;//电动香格里拉帘
            case 137:name = res.getString(R.string.motorized_muslin_blinds);break;//电动纱帘
            case 138:name = res.getString(R.string.motorized_roman_blinds);break;//电动罗马帘
            case 139:name = res.getString(R.string.motorized_vertical_blinds);break;//电动垂直帘

            // Codes 160 to 182 reuse the string of the code 32 below them. For example, 161 reads
            // motorized_roller_blinds just like 129. Names alone cannot tell the two blocks apart;
            // only the icon methods switch to their _both drawables for the upper block.
            case 160: name = res.getString(R.string.motorized_curtain);break;
            case 161: name = res.getString(R.string.motorized_roller_blinds);break;

            case 162: name = res.getString(R.string.motorized_aluminium_verteian_blinds);break;
            case 163: name = res.getString(R.string.motorized_wooden_venetian_blinds);break;

            case 140:name = res.getString(R.string.motorized_ceiling_curtain);break;//电动顶棚帘
            case 141:name = res.getString(R.string.motorized_roller_shutter);break;//电动卷帘门
            case 142:name = res.getString(R.string.motorized_roller_door);break;//电动滚轴门
            case 143://电动户外卷帘(铝合金百叶)
                name = res.getString(R.string.outdoor_motorized_roller_aluminium_venetian_blinds);
                break;
            case 144:name = res.getString(R.string.motorized_awning);break;//电动雨篷
            case 145:name = res.getString(R.string.outdoor_motorized_roller_blinds);break;//电动户外卷帘
            case 146:name = res.getString(R.string.outdoor_motorized_ceiling_curtain);break;//电动户外顶棚帘
            case 147:name = res.getString(R.string.motorized_window_opener);break;//电动开窗器
            case 148:name = res.getString(R.string.motorized_louver);break;//电动调节百叶
            case 149:name = res.getString(R.string.motorized_projection_screen);break;//电动幕布
            case 150:name = res.getString(R.string.motorized_clothes_rack);break;

            // The upper block resumes here with the same offset of 32: 164 mirrors 132, 172
            // mirrors 140, and 182 mirrors 150.
            case 164: name = res.getString(R.string.motorized_hollow_aluminium_venetian_blinds);break;
            case 165: name = res.getString(R.string.motorized_pleated_blinds);break;
            case 166: name = res.getString(R.string.motorized_honeycomb_blinds);break;
            case 167:name = res.getString(R.string.motorized_day_night_blinds);break;
            case 168:name = res.getString(R.string.motorized_shangri_la_blind_blinds);break;
            case 169:name = res.getString(R.string.motorized_muslin_blinds);break;
            case 170:name = res.getString(R.string.motorized_roman_blinds);break;
            case 171:name = res.getString(R.string.motorized_vertical_blinds);break;
            case 172:name = res.getString(R.string.motorized_ceiling_curtain);break;
            case 173:name = res.getString(R.string.motorized_roller_shutter);break;
            case 174:name = res.getString(R.string.motorized_roller_door);break;
            case 175:
                name = res.getString(R.string.outdoor_motorized_roller_aluminium_venetian_blinds);
                break;
            case 176:name = res.getString(R.string.motorized_awning);break;
            case 177:name = res.getString(R.string.outdoor_motorized_roller_blinds);break;
            case 178:name = res.getString(R.string.outdoor_motorized_ceiling_curtain);break;
            case 179:name = res.getString(R.string.motorized_window_opener);break;
            case 180:name = res.getString(R.string.motorized_louver);break;
            case 181:name = res.getString(R.string.motorized_projection_screen);break;
            case 182:name = res.getString(R.string.motorized_clothes_rack);break;

            default:
                // Unknown codes, such as 7, 81 or 200, read R.string.empty instead of null, so the
                // result can be set on a view without a null check.
                name = res.getString(R.string.empty);
                return name;
        }
        return  name;
    }


    /**
     * Maps a device type code to its list-sized drawable. Unlike the two large-icon methods, it
     * returns -1 for any code it does not list. Because -1 is not a resource id, callers must test
     * for it before passing the value to a resource or image call.
     */
    public final static int getResidByDeivceType(int type) {
        int devicename = R.drawable.device_transponder;


        {
            switch (type) {
                // Codes 1 to 6 all draw device_curtain_juan and codes 8 to 10 all draw
                // device_curtain_xh_shutter; among the low curtain codes, only 7 has a picture of
                // its own.
                case 1:  // 电动窗帘
                    devicename = R.drawable.device_curtain_juan;
                    break;
                case 2: // 电动窗帘
                    devicename = R.drawable.device_curtain_juan;
                    break;
                case 3: // 电动窗帘
                    devicename = R.drawable.device_curtain_juan;
                    break;
                case 4: // 电动窗帘
                    devicename = R.drawable.device_curtain_juan;
                    break;
                case 5: // 电动窗帘
                    devicename = R.drawable.device_curtain_juan;
                    break;
                case 6: // 电动窗帘
                    devicename = R.drawable.device_curtain_juan;
                    break;
                case 7: // 卷帘门
                    devicename = R.drawable.device_curtain_mushutter;
                    break;
                case 8: // 百叶窗
                    devicename = R.drawable.device_curtain_xh_shutter;
                    break;
                case 9: // 百叶窗
                    devicename = R.drawable.device_curtain_xh_shutter;
                    break;
                case 10: //百叶窗
                    devicename = R.drawable.device_curtain_xh_shutter;
                    break;
                // Codes 81 to 84 have icons here but no case in getStrDeviceByType, so their names
                // come back as the R.string.empty resource. The same holds for codes 7 to 10.
                case 81: //电视
                    devicename = R.drawable.device_tv;
                    break;
                case 82: //DVD、机顶盒
                    devicename = R.drawable.device_dvd;
                    break;
                case 83: //功放
                    devicename = R.drawable.device_sounds;
                    break;
                case 84: //空调
                    devicename = R.drawable.device_airconditioner;
                    break;


                case 33:  // 插座
                    devicename = R.drawable.dooya_socket;
                    break;

                // These stacked labels share one assignment: 49 and 50 get device_light_common,
                // and 51 and 52 get device_light_adjust.
                case 49: // 露外常开插座
                case 50: // 暗藏常开插座
                    devicename = R.drawable.device_light_common;
                    break;
                case 51: // 露外调光插座
                case 52: // 暗藏调光插座
                    devicename = R.drawable.device_light_adjust;
                    break;
                case 65:
                case 66:
                case 67:
                case 68:
                case 69:
                case 70:// 场景面板
                    devicename = R.drawable.device_curtain_emitter2;
                    break;

                // Type 0 and codes 34 and 35 are set to device_transponder explicitly, because the
                // default branch below returns -1 rather than this picture.
                case 0:
                case 34:
                case 35:
                    devicename = R.drawable.device_transponder;
                    break;
                case 17:   // 遮阳篷
                    devicename = R.drawable.device_curtain_xh_kaihe;
                    break;
                case 18:
                    devicename = R.drawable.device_curtain_kaihe;
                    break;
                // For each code from 113 to 119, getBigResidByDeivceType and
                // getBigResidByDeivceType2 return the same drawable name with a 2 or 3 suffix. For
                // example, code 116 is pushdriver here, pushdriver2 there and pushdriver3 in the
                // second large method.
                case 113:  // 单控开关
                    devicename = R.drawable.onewaydriver;
                    break;
                case 114: // 遮阳器
                    devicename = R.drawable.onewayshader;
                    break;
                case 115: // 接收器
                    devicename = R.drawable.onewayreceiver;
                    break;
                case 118:// 双路开关
                    devicename = R.drawable.bothwaydriver;
                    break;
                case 119:// 双路接收器
                    devicename = R.drawable.bothwayreceiver;
                    break;
                case 116:// 推簧开关
                    devicename = R.drawable.pushdriver;
                    break;
                case 117:// 插座
                    devicename = R.drawable.socket;
                    break;

                // Adding a motor code takes a case in this switch, in both large-icon switches and
                // in getStrDeviceByType. If any of them is missed, that code falls to -1, to
                // device_curtain_juan or to R.string.empty.
                case 128:devicename = R.drawable.motorized_curtain;break;//电动窗帘
                case 129:devicename = R.drawable.motorized_roller_blinds;break;//电动卷帘
                case 130:devicename = R.drawable.motorized_aluminium_verteian_blinds;break;//电动铝合金百叶窗
                case 131:devicename = R.drawable.motorized_wooden_venetian_blinds;break;//电动木百叶窗
                case 132:devicename = R.drawable.motorized_hollow_aluminium_venetian_blinds;break;//电动空心铝合金百叶窗
                case 133:devicename = R.drawable.motorized_pleated_blinds;break;//电动百褶帘
                case 134:devicename = R.drawable.motorized_honeycomb_blinds;break;//电动蜂巢帘
                case 135:devicename = R.drawable.motorized_day_night_blinds;break;//电动日夜帘
                case 136:devicename = R.drawable.motorized_shangri_la_blind_blinds;break;//电动香格里拉帘
                case 137:devicename = R.drawable.motorized_muslin_blinds;break;//电动纱帘
                case 138:devicename = R.drawable.motorized_roman_blinds;break;//电动罗马帘
                case 139:devicename = R.drawable.motorized_vertical_blinds;break;//电动垂直帘
                case 140:devicename = R.drawable.motorized_ceiling_curtain;break;//电动顶棚帘
                case 141:devicename = R.drawable.motorized_roller_shutter;break;//电动卷帘门
                case 142:devicename = R.drawable.motorized_roller_door;break;//电动滚轴门
                case 143:devicename = R.drawable.outdoor_motorized_roller_aluminium_venetian_blinds;break;//电动户外卷帘(铝合金百叶)
                case 144:devicename = R.drawable.motorized_awning;break;//电动雨篷
                case 145:devicename = R.drawable.outdoor_motorized_roller_blinds;break;//电动户外卷帘
                case 146:devicename = R.drawable.outdoor_motorized_ceiling_curtain;break;//电动户外顶棚帘
                case 147:devicename = R.drawable.motorized_window_opener;break;//电动开窗器
                case 148:devicename = R.drawable.motorized_louver;break;//电动调节百叶
                case 149:devicename = R.drawable.motorized_projection_screen;break;//电动幕布
                case 150:devicename = R.drawable.motorized_clothes_rack;break;

                // Codes 160 to 182 pair with 128 to 150 at an offset of 32 and draw the _both
                // variant. For example, 160 gives motorized_curtain_both where 128 gives
                // motorized_curtain.
                case 160:devicename = R.drawable.motorized_curtain_both;break;//电动窗帘
                case 161:devicename = R.drawable.motorized_roller_blinds_both;break;//电动卷帘
                case 162:devicename = R.drawable.motorized_aluminium_verteian_blinds_both;break;//电动铝合金百叶窗
                case 163:devicename = R.drawable.motorized_wooden_venetian_blinds_both;break;//电动木百叶窗
                case 164:devicename = R.drawable.motorized_hollow_aluminium_venetian_blinds_both;break;//电动空心铝合金百叶窗
                case 165:devicename = R.drawable.motorized_pleated_blinds_both;break;//电动百褶帘
                case 166:devicename = R.drawable.motorized_honeycomb_blinds_both;break;//电动蜂巢帘
                case 167:devicename = R.drawable.motorized_day_night_blinds_both;break;//电动日夜帘
                case 168:devicename = R.drawable.motorized_shangri_la_blind_blinds_both;break;//电动香格里拉帘
                case 169:devicename = R.drawable.motorized_muslin_blinds_both;break;//电动纱帘
                case 170:devicename = R.drawable.motorized_roman_blinds_both;break;//电动罗马帘
                case 171:devicename = R.drawable.motorized_vertical_blinds_both;break;//电动垂直帘
                case 172:devicename = R.drawable.motorized_ceiling_curtain_both;break;//电动顶棚帘
                case 173:devicename = R.drawable.motorized_roller_shutter_both;break;//电动卷帘门
                case 174:devicename = R.drawable.motorized_roller_door_both;break;//电动滚轴门
                case 175:devicename = R.drawable.outdoor_motorized_roller_aluminium_venetian_blinds_both;break;//电动户外卷帘(铝合金百叶)
                case 176:devicename = R.drawable.motorized_awning_both;break;//电动雨篷
                case 177:devicename = R.drawable.outdoor_motorized_roller_blinds_both;break;//电动户外卷帘
                case 178:devicename = R.drawable.outdoor_motorized_ceiling_curtain_both;break;//电动户外顶棚帘
                case 179:devicename = R.drawable.motorized_window_opener_both;break;//电动开窗器
                case 180:devicename = R.drawable.motorized_louver_both;break;//电动调节百叶
                case 181:devicename = R.drawable.motorized_projection_screen_both;break;//电动幕布
                case 182:devicename = R.drawable.motorized_clothes_rack_both;break;

                default:
                    // 未知设备类型
                    devicename = -1;
                    break;
            }
        }
        return devicename;
    }


    /**
     * Returns the large drawable, with a 2 suffix, for codes 113 to 119, 128 to 150 and 160 to
     * 182. There is no default branch, so every other code keeps the initial device_curtain_juan.
     * This method therefore never returns -1; scene panels, outlets and appliances all show the
     * picture that getResidByDeivceType gives codes 1 to 6.
     */
    public final static int getBigResidByDeivceType(int type) {
        // 找不到设备就定位遮光帘
        int devicename = R.drawable.device_curtain_juan;
        switch (type) {
            case 113:  // 单控开关
                devicename = R.drawable.onewaydriver2;
                break;
            case 114: // 遮阳器
                devicename = R.drawable.onewayshader2;
                break;
            case 115: // 接收器
                devicename = R.drawable.onewayreceiver2;
                break;
            case 118:// 双路开关
                devicename = R.drawable.bothwaydriver2;
                break;
            case 119:// 双路接收器
                devicename = R.drawable.bothwayreceiver2;
                break;
            case 116:// 推簧开关
                devicename = R.drawable.pushdriver2;
                break;
            case 117:// 插座
                devicename = R.drawable.socket2;
                break;



            // In the motor block the 2 suffix follows the base name. In the upper block _both
            // comes after it, so 161 gives motorized_roller_blinds2_both.
            case 128:devicename = R.drawable.motorized_curtain2;break;//电动窗帘
            case 129:devicename = R.drawable.motorized_roller_blinds2;break;//电动卷帘
            case 130:devicename = R.drawable.motorized_aluminium_verteian_blinds2;break;//电动铝合金百叶窗
            case 131:devicename = R.drawable.motorized_wooden_venetian_blinds2;break;//电动木百叶窗
            case 132:devicename = R.drawable.motorized_hollow_aluminium_venetian_blinds2;break;//电动空心铝合金百叶窗
            case 133:devicename = R.drawable.motorized_pleated_blinds2;break;//电动百褶帘
            case 134:devicename = R.drawable.motorized_honeycomb_blinds2;break;//电动蜂巢帘
            case 135:devicename = R.drawable.motorized_day_night_blinds2;break;//电动日夜帘
            case 136:devicename = R.drawable.motorized_shangri_la_blind_blinds2;break;//电动香格里拉帘
            case 137:devicename = R.drawable.motorized_muslin_blinds2;break;//电动纱帘
            case 138:devicename = R.drawable.motorized_roman_blinds2;break;//电动罗马帘
            case 139:devicename = R.drawable.motorized_vertical_blinds2;break;//电动垂直帘
            case 140:devicename = R.drawable.motorized_ceiling_curtain2;break;//电动顶棚帘
            case 141:devicename = R.drawable.motorized_roller_shutter2;break;//电动卷帘门
            case 142:devicename = R.drawable.motorized_roller_door2;break;//电动滚轴门
            case 143:devicename = R.drawable.outdoor_motorized_roller_aluminium_venetian_blinds2;break;//电动户外卷帘(铝合金百叶)
            case 144:devicename = R.drawable.motorized_awning2;break;//电动雨篷
            case 145:devicename = R.drawable.outdoor_motorized_roller_blinds2;break;//电动户外卷帘
            case 146:devicename = R.drawable.outdoor_motorized_ceiling_curtain2;break;//电动户外顶棚帘
            case 147:devicename = R.drawable.motorized_window_opener2;break;//电动开窗器
            case 148:devicename = R.drawable.motorized_louver2;break;//电动调节百叶
            case 149:devicename = R.drawable.motorized_projection_screen2;break;//电动幕布
            case 150:devicename = R.drawable.motorized_clothes_rack2;break;

            case 160:devicename = R.drawable.motorized_curtain2_both;break;//电动窗帘
            case 161:devicename = R.drawable.motorized_roller_blinds2_both;break;//电动卷帘
            case 162:devicename = R.drawable.motorized_aluminium_verteian_blinds2_both;break;//电动铝合金百叶窗
            case 163:devicename = R.drawable.motorized_wooden_venetian_blinds2_both;break;//电动木百叶窗
            case 164:devicename = R.drawable.motorized_hollow_aluminium_venetian_blinds2_both;break;//电动空心铝合金百叶窗
            case 165:devicename = R.drawable.motorized_pleated_blinds2_both;break;//电动百褶帘
            case 166:devicename = R.drawable.motorized_honeycomb_blinds2_both;break;//电动蜂巢帘
            case 167:devicename = R.drawable.motorized_day_night_blinds2_both;break;//电动日夜帘
            case 168:devicename = R.drawable.motorized_shangri_la_blind_blinds2_both;break;//电动香格里拉帘
            case 169:devicename = R.drawable.motorized_muslin_blinds2_both;break;//电动纱帘
            case 170:devicename = R.drawable.motorized_roman_blinds2_both;break;//电动罗马帘
            case 171:devicename = R.drawable.motorized_vertical_blinds2_both;break;//电动垂直帘
            case 172:devicename = R.drawable.motorized_ceiling_curtain2_both;break;//电动顶棚帘
            case 173:devicename = R.drawable.motorized_roller_shutter2_both;break;//电动卷帘门
            case 174:devicename = R.drawable.motorized_roller_door2_both;break;//电动滚轴门
            case 175:devicename = R.drawable.outdoor_motorized_roller_aluminium_venetian_blinds2_both;break;//电动户外卷帘(铝合金百叶)
            case 176:devicename = R.drawable.motorized_awning2_both;break;//电动雨篷
            case 177:devicename = R.drawable.outdoor_motorized_roller_blinds2_both;break;//电动户外卷帘
            case 178:devicename = R.drawable.outdoor_motorized_ceiling_curtain2_both;break;//电动户外顶棚帘
            case 179:devicename = R.drawable.motorized_window_opener2_both;break;//电动开窗器
            case 180:devicename = R.drawable.motorized_louver2_both;break;//电动调节百叶
            case 181:devicename = R.drawable.motorized_projection_screen2_both;break;//电动幕布
            case 182:devicename = R.drawable.motorized_clothes_rack2_both;break;
        }
        return devicename;
    }


    /**
     * Third size of the same lookup, returning 3-suffixed drawables. Its case set is exactly that
     * of getBigResidByDeivceType and it has the same device_curtain_juan fallback. A new code must
     * be added to both methods, or the two sizes will disagree for that code.
     */
    public final static int getBigResidByDeivceType2(int type) {
        // 找不到设备就定位遮光帘
        int devicename = R.drawable.device_curtain_juan;
        switch (type) {
            case 113:  // 单控开关
                devicename = R.drawable.onewaydriver3;
                break;
            case 114: // 遮阳器
                devicename = R.drawable.onewayshader3;
                break;
            case 115: // 接收器
                devicename = R.drawable.onewayreceiver3;
                break;
            case 118:// 双路开关
                devicename = R.drawable.bothwaydriver3;
                break;
            case 119:// 双路接收器
                devicename = R.drawable.bothwayreceiver3;
                break;
            case 116:// 推簧开关
                devicename = R.drawable.pushdriver3;
                break;
            case 117:// 插座
                devicename = R.drawable.socket3;
                break;

            // Example: type 145 gives outdoor_motorized_roller_blinds3 here,
            // outdoor_motorized_roller_blinds2 from getBigResidByDeivceType and
            // outdoor_motorized_roller_blinds from getResidByDeivceType.
            case 128:devicename = R.drawable.motorized_curtain3;break;//电动窗帘
            case 129:devicename = R.drawable.motorized_roller_blinds3;break;//电动卷帘
            case 130:devicename = R.drawable.motorized_aluminium_verteian_blinds3;break;//电动铝合金百叶窗
            case 131:devicename = R.drawable.motorized_wooden_venetian_blinds3;break;//电动木百叶窗
            case 132:devicename = R.drawable.motorized_hollow_aluminium_venetian_blinds3;break;//电动空心铝合金百叶窗
            case 133:devicename = R.drawable.motorized_pleated_blinds3;break;//电动百褶帘
            case 134:devicename = R.drawable.motorized_honeycomb_blinds3;break;//电动蜂巢帘
            case 135:devicename = R.drawable.motorized_day_night_blinds3;break;//电动日夜帘
            case 136:devicename = R.drawable.motorized_shangri_la_blind_blinds3;break;//电动香格里拉帘
            case 137:devicename = R.drawable.motorized_muslin_blinds3;break;//电动纱帘
            case 138:devicename = R.drawable.motorized_roman_blinds3;break;//电动罗马帘
            case 139:devicename = R.drawable.motorized_vertical_blinds3;break;//电动垂直帘
            case 140:devicename = R.drawable.motorized_ceiling_curtain3;break;//电动顶棚帘
            case 141:devicename = R.drawable.motorized_roller_shutter3;break;//电动卷帘门
            case 142:devicename = R.drawable.motorized_roller_door3;break;//电动滚轴门
            case 143:devicename = R.drawable.outdoor_motorized_roller_aluminium_venetian_blinds3;break;//电动户外卷帘(铝合金百叶)
            case 144:devicename = R.drawable.motorized_awning3;break;//电动雨篷
            case 145:devicename = R.drawable.outdoor_motorized_roller_blinds3;break;//电动户外卷帘
            case 146:devicename = R.drawable.outdoor_motorized_ceiling_curtain3;break;//电动户外顶棚帘
            case 147:devicename = R.drawable.motorized_window_opener3;break;//电动开窗器
            case 148:devicename = R.drawable.motorized_louver3;break;//电动调节百叶
            case 149:devicename = R.drawable.motorized_projection_screen3;break;//电动幕布
            case 150:devicename = R.drawable.motorized_clothes_rack3;break;

            // In the upper block the 3 suffix comes before _both, so 160 gives
            // motorized_curtain3_both and 182 gives motorized_clothes_rack3_both.
            case 160:devicename = R.drawable.motorized_curtain3_both;break;/** < 电动窗帘 */
            case 161:devicename = R.drawable.motorized_roller_blinds3_both;break;/** < 电动卷帘 */
            case 162:devicename = R.drawable.motorized_aluminium_verteian_blinds3_both;break;/** < 电动铝合金百叶窗 */
            case 163:devicename = R.drawable.motorized_wooden_venetian_blinds3_both;break;/** < 电动木百叶窗 */
            case 164:devicename = R.drawable.motorized_hollow_aluminium_venetian_blinds3_both;break;/** < 电动空心铝合金百叶窗 */
            case 165:devicename = R.drawable.motorized_pleated_blinds3_both;break;/** < 电动百褶帘 */
            case 166:devicename = R.drawable.motorized_honeycomb_blinds3_both;break;/** < 电动蜂巢帘*/
            case 167:devicename = R.drawable.motorized_day_night_blinds3_both;break;/** < 电动日夜帘 */
            case 168:devicename = R.drawable.motorized_shangri_la_blind_blinds3_both;break;/** < 电动香格里拉帘 */
            case 169:devicename = R.drawable.motorized_muslin_blinds3_both;break;/** < 电动纱帘*/
            case 170:devicename = R.drawable.motorized_roman_blinds3_both;break;/** < 电动罗马帘*/
            case 171:devicename = R.drawable.motorized_vertical_blinds3_both;break;/** < 电动垂直帘*/
            case 172:devicename = R.drawable.motorized_ceiling_curtain3_both;break;/** < 电动顶棚帘 */
            case 173:devicename = R.drawable.motorized_roller_shutter3_both;break;/** < 电动卷帘门*/
            case 174:devicename = R.drawable.motorized_roller_door3_both;break;/** < 电动滚轴门*/
            case 175:devicename = R.drawable.outdoor_motorized_roller_aluminium_venetian_blinds3_both;break;/** < 电动户外卷帘(铝合金百叶)*/
            case 176:devicename = R.drawable.motorized_awning3_both;break;/** < 电动雨篷*/
            case 177:devicename = R.drawable.outdoor_motorized_roller_blinds3_both;break;/** < 电动户外卷帘*/
            case 178:devicename = R.drawable.outdoor_motorized_ceiling_curtain3_both;break;/** < 电动户外顶棚帘 */
            case 179:devicename = R.drawable.motorized_window_opener3_both;break;/** < 电动开窗器*/
            case 180:devicename = R.drawable.motorized_louver3_both;break;/** < 电动调节百叶*/
            case 181:devicename = R.drawable.motorized_projection_screen3_both;break;/** < 电动幕布*/
            case 182:devicename = R.drawable.motorized_clothes_rack3_both;break;/** < 电动晾衣架 */
        }
        return devicename;
    }

    /**
     * Turns a command value into status text. The values 0, 128 and 255 read the on, off and stop
     * strings; every other value is printed as a percentage. So 50 gives "50%", while 0 gives the
     * on string and never "0%". No range check is made, so 200 and -5 come out as "200%" and
     * "-5%".
     */
    public static String convertCmdata2statusText(Context ct, int cmdata){

        StringBuilder sb = new StringBuilder();
        // The three reserved values are tested before the percentage branch; without this order,
        // 128 would show as "128%" instead of the off text.
        if(cmdata == 0) {
            sb.append(ct.getResources().getString(R.string.on));
        } else if(cmdata == 128){
            sb.append(ct.getResources().getString(R.string.off));
        } else if(cmdata == 255){
            sb.append(ct.getResources().getString(R.string.btn_stop));
        } else {
            // append(int) writes plain decimal digits with no padding, so 7 becomes "7%".
            sb.append(cmdata).append("%");
        }

        return sb.toString();
    }

    /**
     * Builds a label of the form parent name, dash, channel number, space, channel name. The
     * fourth MAC character is cast to int, which prints its numeric code rather than a digit it
     * may show: a char '3' prints 51, while a char with code 3 prints 3. A parent named Hub, a
     * code of 3 and a channel named Blind give "Hub-3 Blind". chanelDevice must be non-null and
     * its zdmac must have at least four characters, or the charAt call throws.
     */
    public static String getTransChannelName(DeviceInfo parent, DeviceInfo chanelDevice) {
        StringBuilder sb = new StringBuilder();
        // A null parent puts the literal text "null" in the label instead of throwing, but nothing
        // is done for a null chanelDevice.
        sb.append(parent == null ? "null" : parent.zdname);
        // the fourth character of the MAC holds the channel number as a raw code
        sb.append("-" + (int) chanelDevice.zdmac.charAt(3));
        // StringBuilder appends the text "null" for a null string, so a channel without a zdname
        // still yields a label ending in "null".
        sb.append(" ").append(chanelDevice.zdname);
        return sb.toString();
    }
}
