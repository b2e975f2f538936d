/*
 * Maps a room icon id from 0 to 11 to its image. mipmapIcons holds the borderless icons and
 * drawableIcons holds the selectable drawables used by the grids in RoomAddEditActivity, both in
 * the same order: home rooms 0–5, then work rooms 6–11.
 */
package com.ds.dsll.app.home.activity;

import android.text.TextUtils;

import com.ds.dsll.R;

public class RoomIcons {
	public static final int[] mipmapIcons = {
			R.mipmap.icon_room_changyong_noborder,	//常用
			R.mipmap.icon_room_shufang_noborder,	//书房
			R.mipmap.icon_room_woshi_noborder,		//卧室
			R.mipmap.icon_room_keting_noborder,		//客厅
			R.mipmap.icon_room_yushi_noborder,		//浴室
			R.mipmap.icon_room_canting_noborder,	//餐厅

			R.mipmap.icon_room_huiyishi_noborder,	//会议室
			R.mipmap.icon_room_chashuijian_noborder,	//茶水间
			R.mipmap.icon_room_qiantai_noborder,		//前台
			R.mipmap.icon_room_chufang_noborder,		//厨房
			R.mipmap.icon_room_bangongshi_noborder,	//办公室
			R.mipmap.icon_room_danganshi_noborder,	//档案室
	};
	/**
	 * A null or empty id falls back to 0; text that is not an integer makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	public static int getIcon(String id){
		return getIcon(TextUtils.isEmpty(id) ? 0 : Integer.parseInt(id));
	}
	public static int getIcon(int id){
		// Negative ids become 0, the first icon; ids above 11 are not clamped and throw
		// ArrayIndexOutOfBoundsException.
		return mipmapIcons[id < 0 ? 0 : id];
	}
	public static final int[] drawableIcons = {
			R.drawable.all_seleted_view,			//全部
			R.drawable.study_seleted_view,			//书房
			R.drawable.bedroom_seleted_view,		//卧室
			R.drawable.guest_seleted_view,			//客厅
			R.drawable.shower_seleted_view,			//浴室
			R.drawable.canteen_seleted_view,		//餐厅

			R.drawable.conference_seleted_view,		//会议室
			R.drawable.tea_seleted_view,			//茶水间
			R.drawable.reception_seleted_view,		//前台
			R.drawable.kitchen_seleted_view,		//厨房
			R.drawable.work_seleted_view,			//办公室
			R.drawable.record_seleted_view,			//档案室
	};
}
