/*
 * Maps a lock's product number to the drawable shown on the add-card, add-fingerprint,
 * card-exists, add-face and temporary-password screens. Each method tests name prefixes and
 * LockType.isL8Series in a fixed order, and the first match wins. Products that match none fall
 * back to the a8pro image.
 */
package com.ds.dsll.product.a8.tool;

import com.ds.dsll.R;
import com.ds.dsll.product.lock.core.LockType;

public class IcoManager {


    /**
     * productNo must be non-null, because startsWith is called on it first. The a8_s and a8f
     * products share one image here.
     */
    public static int getIcoOfAddCard(String productNo) {

        if (productNo.startsWith("doorlock_a8_s") || productNo.startsWith("doorlock_a8f")) {

            return R.mipmap.ico_add_card_a8;
        } else if (productNo.startsWith("doorlock_a8c")) {
            return R.mipmap.ico_add_card_a8c;
        } else if (LockType.isL8Series(productNo)) {
            return R.mipmap.ico_add_card_l8;
        } else if (productNo.startsWith("doorlock_h8c")) {
            return R.mipmap.ico_add_card_h8c;
        } else {
            return R.mipmap.ico_add_card_a8pro;
        }
    }

    /**
     * Unlike the card icons, a8f has its own fingerprint image, separate from a8_s.
     */
    public static int getIcoOfAddFinger(String productNo) {

        if (productNo.startsWith("doorlock_a8_s")) {

            return R.mipmap.ico_add_finger_a8;
        } else if (productNo.startsWith("doorlock_a8f")) {

            return R.mipmap.ico_add_finger_a8f;
        } else if (productNo.startsWith("doorlock_a8c")) {

            return R.mipmap.ico_add_finger_a8c;
        } else if (LockType.isL8Series(productNo)) {
            return R.mipmap.ico_add_finger_l8;
        } else if (productNo.startsWith("doorlock_h8c")) {
            return R.mipmap.ico_add_finger_h8c;
        } else {
            return R.mipmap.ico_add_finger_a8pro;
        }
    }


    public static int getIcoOfCardExist(String productNo){

        if (productNo.startsWith("doorlock_a8_s") || productNo.startsWith("doorlock_a8f")) {

            return R.mipmap.ico_card_exist_a8;
        } else if (productNo.startsWith("doorlock_a8c")) {

            return R.mipmap.ico_card_exist_a8c;
        }else if (LockType.isL8Series(productNo)){
            return R.mipmap.ico_card_exist_l8pro;
        }else if (productNo.startsWith("doorlock_h8c")){
            return R.mipmap.ico_card_exist_h8c;
        } else {
            return R.mipmap.ico_card_exist_a8pro;
        }
    }


    /**
     * Only a8f and the L8 series have their own face images. Every other product, including a8_s
     * and a8c, gets the a8pro image.
     */
    public static int getIcoOffAddFace(String productNo){

        if (productNo.startsWith("doorlock_a8f")) {
            return R.mipmap.ico_add_face_a8f;
        } else if (LockType.isL8Series(productNo)){
            return R.mipmap.ico_add_face_l8f;
        }  else {
            return R.mipmap.ico_add_face_a8pro;
        }
    }


    /**
     * Uses the same prefix order as the card icons, so a8_s and a8f share an image.
     */
    public static int getIcoOfGenTempPwd(String productNo){

        if (productNo.startsWith("doorlock_a8_s") || productNo.startsWith("doorlock_a8f")) {
            return R.mipmap.ico_gen_temp_pwd_a8;
        } else if (productNo.startsWith("doorlock_a8c")) {
            return R.mipmap.ico_gen_temp_pwd_a8c;
        } else if (LockType.isL8Series(productNo)){
            return R.mipmap.ico_gen_temp_pwd_l8;
        }else if (productNo.startsWith("doorlock_h8c")){
            return R.mipmap.ico_gen_temp_pwd_h8c;
        } else{
            return R.mipmap.ico_gen_temp_pwd_a8pro;
        }
    }


}
