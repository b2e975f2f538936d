/*
 * Dialog, styled with the bottom dialog theme, that lets the user pick a device-type filter from
 * eleven buttons: one for all types and ten for single types. initView looks up the buttons and
 * routes every click to onClick. onClick switches on the view id, writes the chosen key into
 * deviceType, raises that type's flag and repaints all eleven backgrounds to match the choice. The
 * commit button only checks that at least one type flag is up, showing a toast otherwise. Callers
 * read the public deviceType and flag fields after the user acts.
 */
package com.ds.dsll.module.base.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.ds.dsll.R;

public class FilterDialog extends BaseBottomDialog {
    /**
     * Eleven filter buttons plus the commit button; all stay null until initView runs, so the
     * repaint helpers cannot be used before that.
     */
    public TextView tv_filter_all,tv_filter_zns,tv_filter_yg,tv_filter_mc,tv_filter_mj,
            tv_filter_zk,tv_filter_phb,tv_filter_syy,tv_filter_kg,tv_filter_wg,tv_filter_cz,tv_commit;
    /**
     * Close icon; a click dismisses the dialog without running the commit check.
     */
    public ImageView img_dissmiss;
    /**
     * 筛选条件，例如{@code doorlock,cz}之类的，没有筛选则为{@code ""}
     */
    public String deviceType = "";

    /**
     * Set false by both selectAll and clearSelectAll; only WhetherToSelectAll sets it true, after
     * its repaint. The commit check never reads it. onClick writes only a single key into
     * deviceType: each type button replaces the value, and the all button and WhetherToSelectAll
     * reset it to empty.
     */
    public boolean filterAllTag;
    /**
     * One flag per type button, set true when that button is clicked; the all button sets all ten
     * true. Nothing here sets a flag back to false, so flags pile up: clicking zns then yg leaves
     * both filterZnsTag and filterYgTag true while deviceType holds only smokealarm.
     */
    public boolean filterZnsTag;
    public boolean filterYgTag;
    public boolean filterMcTag;
    public boolean filterMjTag;
    public boolean filterZkTag;
    public boolean filterPhbTag;
    public boolean filterSyyTag;
    public boolean filterKgTag;
    public boolean filterWgTag;
    public boolean filterCzTag;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is built in onCreateDialog, which is why it sits
        // in onCreate; it selects the normal style with the bottom dialog theme.
        setStyle(STYLE_NORMAL, R.style.Theme_BottomDialog);
    }

    @Override
    public int getLayoutId() {
        // Layout id handed to the base class; it must contain every id that initView looks up in
        // rootView, or findViewById returns null and the listener setup throws.
        return R.layout.dialog_filter;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view id; an id that matches no case does nothing.
        switch (v.getId()){
            case R.id.img_dissmiss:
                dismiss();
                break;
            case R.id.tv_commit:
                // Commit is refused only when all ten type flags are false. The all button raises
                // all ten flags, so it passes too. Because flags are never cleared, the toast can
                // show only before any type button or the all button has been clicked.
                if (!filterZnsTag&&!filterYgTag&&!filterMcTag&&!filterMjTag&&!filterZkTag&&!filterPhbTag&&!filterSyyTag&&!filterKgTag&&!filterWgTag&&!filterCzTag){
                    Toast.makeText(getContext(),"请至少选择一种设备类型",Toast.LENGTH_SHORT).show();
                    return;
                }
                // Once the check passes, the method ends here and leaves the flags and deviceType
                // as they are for the caller.
                break;
            case R.id.tv_filter_all:
                // The all button clears the key, raises every type flag and paints all eleven
                // backgrounds selected; unlike selectAll, it leaves text colors untouched.
                deviceType = "";
                filterZnsTag=filterYgTag=filterMcTag=filterMjTag=filterZkTag=filterPhbTag=filterSyyTag=filterKgTag=filterWgTag=filterCzTag=true;
                clickBackgroundResource(R.drawable.bg_sex_text_select,R.drawable.bg_sex_text_select,R.drawable.bg_sex_text_select,
                        R.drawable.bg_sex_text_select,R.drawable.bg_sex_text_select,R.drawable.bg_sex_text_select,
                        R.drawable.bg_sex_text_select,R.drawable.bg_sex_text_select,R.drawable.bg_sex_text_select,
                        R.drawable.bg_sex_text_select,R.drawable.bg_sex_text_select);
                break;
            case R.id.tv_filter_zns:
                // Each single-type case follows one pattern: it stores its key, raises its own
                // flag and passes the selected drawable only in its own slot of
                // clickBackgroundResource, with every other slot unselected. For zns the selected
                // drawable is the second argument, right after the all slot.
                deviceType = "doorlock";
                filterZnsTag = true;
                clickBackgroundResource(R.drawable.bg_sex_text_unselect,R.drawable.bg_sex_text_select,R.drawable.bg_sex_text_unselect,
                        R.drawable.bg_sex_text_unselect,R.drawable.bg_sex_text_unselect,R.drawable.bg_sex_text_unselect,
                        R.drawable.bg_sex_text_unselect,R.drawable.bg_sex_text_unselect,R.drawable.bg_sex_text_unselect,
                        R.drawable.bg_sex_text_unselect,R.drawable.bg_sex_text_unselect);
                break;
            case R.id.tv_filter_yg:
                deviceType = "smokealarm";
                filterYgTag = true;
                clickBackgroundResource(R.drawable.bg_sex_text_unselect,R.drawable.bg_sex_text_unselect,R.drawable.bg_sex_text_select,
                        R.drawable.bg_sex_text_unselect,R.drawable.bg_sex_text_unselect,R.drawable.bg_sex_text_unselect,
                        R.drawable.bg_sex_text_unselect,R.drawable.bg_sex_text_unselect,R.drawable.bg_sex_text_unselect,
                        R.drawable.bg_sex_text_unselect,R.drawable.bg_sex_text_unselect);
                break;
            case R.id.tv_filter_mc:
                deviceType = "doorsensor";
                filterMcTag = true;
                clickBackgroundResource(R.drawable.bg_sex_text_unselect,R.drawable.bg_sex_text_unselect,R.drawable.bg_sex_text_unselect,
                        R.drawable.bg_sex_text_select,R.drawable.bg_sex_text_unselect,R.drawable.bg_sex_text_unselect,
                        R.drawable.bg_sex_text_unselect,R.drawable.bg_sex_text_unselect,R.drawable.bg_sex_text_unselect,
                        R.drawable.bg_sex_text_unselect,R.drawable.bg_sex_text_unselect);
                break;
            case R.id.tv_filter_mj:
                deviceType = "doorguard";
                filterMjTag = true;
                clickBackgroundResource(R.drawable.bg_sex_text_unselect,R.drawable.bg_sex_text_unselect,R.drawable.bg_sex_text_unselect,
                        R.drawable.bg_sex_text_unselect,R.drawable.bg_sex_text_select,R.drawable.bg_sex_text_unselect,
                        R.drawable.bg_sex_text_unselect,R.drawable.bg_sex_text_unselect,R.drawable.bg_sex_text_unselect,
                        R.drawable.bg_sex_text_unselect,R.drawable.bg_sex_text_unselect);
                break;
            case R.id.tv_filter_zk:
                deviceType = "zk";
                filterZkTag = true;
                clickBackgroundResource(R.drawable.bg_sex_text_unselect,R.drawable.bg_sex_text_unselect,R.drawable.bg_sex_text_unselect,
                        R.drawable.bg_sex_text_unselect,R.drawable.bg_sex_text_unselect,R.drawable.bg_sex_text_select,
                        R.drawable.bg_sex_text_unselect,R.drawable.bg_sex_text_unselect,R.drawable.bg_sex_text_unselect,
                        R.drawable.bg_sex_text_unselect,R.drawable.bg_sex_text_unselect);
                break;
            case R.id.tv_filter_wg:
                deviceType = "wg";
                filterWgTag = true;
                // The argument order of clickBackgroundResource is all, zns, yg, mc, mj, zk, phb,
                // syy, kg, wg, cz, not the order of these cases, so wg's selected drawable goes in
                // the tenth slot.
                clickBackgroundResource(R.drawable.bg_sex_text_unselect,R.drawable.bg_sex_text_unselect,R.drawable.bg_sex_text_unselect,
                        R.drawable.bg_sex_text_unselect,R.drawable.bg_sex_text_unselect,R.drawable.bg_sex_text_unselect,
                        R.drawable.bg_sex_text_unselect,R.drawable.bg_sex_text_unselect,R.drawable.bg_sex_text_unselect,
                        R.drawable.bg_sex_text_select,R.drawable.bg_sex_text_unselect);
                break;
            case R.id.tv_filter_kg:
                deviceType = "kg";
                filterKgTag = true;
                // For kg the selected drawable is the ninth argument; a drawable in the wrong
                // position would highlight a different button than the one whose key was stored.
                clickBackgroundResource(R.drawable.bg_sex_text_unselect,R.drawable.bg_sex_text_unselect,R.drawable.bg_sex_text_unselect,
                        R.drawable.bg_sex_text_unselect,R.drawable.bg_sex_text_unselect,R.drawable.bg_sex_text_unselect,
                        R.drawable.bg_sex_text_unselect,R.drawable.bg_sex_text_unselect,R.drawable.bg_sex_text_select,
                        R.drawable.bg_sex_text_unselect,R.drawable.bg_sex_text_unselect);
                break;
            case R.id.tv_filter_syy:
                deviceType = "s8";
                filterSyyTag = true;
                // syy stores s8 and lights the eighth slot.
                clickBackgroundResource(R.drawable.bg_sex_text_unselect,R.drawable.bg_sex_text_unselect,R.drawable.bg_sex_text_unselect,
                        R.drawable.bg_sex_text_unselect,R.drawable.bg_sex_text_unselect,R.drawable.bg_sex_text_unselect,
                        R.drawable.bg_sex_text_unselect,R.drawable.bg_sex_text_select,R.drawable.bg_sex_text_unselect,
                        R.drawable.bg_sex_text_unselect,R.drawable.bg_sex_text_unselect);
                break;
            case R.id.tv_filter_phb:
                deviceType = "d8";
                filterPhbTag = true;
                // phb stores d8 and lights the seventh slot.
                clickBackgroundResource(R.drawable.bg_sex_text_unselect,R.drawable.bg_sex_text_unselect,R.drawable.bg_sex_text_unselect,
                        R.drawable.bg_sex_text_unselect,R.drawable.bg_sex_text_unselect,R.drawable.bg_sex_text_unselect,
                        R.drawable.bg_sex_text_select,R.drawable.bg_sex_text_unselect,R.drawable.bg_sex_text_unselect,
                        R.drawable.bg_sex_text_unselect,R.drawable.bg_sex_text_unselect);
                break;
            case R.id.tv_filter_cz:
                deviceType = "cz";
                filterCzTag = true;
                // cz is the eleventh and last slot.
                clickBackgroundResource(R.drawable.bg_sex_text_unselect,R.drawable.bg_sex_text_unselect,R.drawable.bg_sex_text_unselect,
                        R.drawable.bg_sex_text_unselect,R.drawable.bg_sex_text_unselect,R.drawable.bg_sex_text_unselect,
                        R.drawable.bg_sex_text_unselect,R.drawable.bg_sex_text_unselect,R.drawable.bg_sex_text_unselect,
                        R.drawable.bg_sex_text_unselect,R.drawable.bg_sex_text_select);
                break;
        }
    }
    //全选
    private void selectAll() {
        // Paints all eleven buttons with the selected background and opaque white text, then
        // clears filterAllTag; WhetherToSelectAll sets that flag to true only after this runs.
        clickTextColor(tv_filter_all,R.drawable.bg_sex_text_select,0xffffffff);
        clickTextColor(tv_filter_zns,R.drawable.bg_sex_text_select,0xffffffff);
        clickTextColor(tv_filter_yg,R.drawable.bg_sex_text_select,0xffffffff);
        clickTextColor(tv_filter_mc,R.drawable.bg_sex_text_select,0xffffffff);
        clickTextColor(tv_filter_mj,R.drawable.bg_sex_text_select,0xffffffff);
        clickTextColor(tv_filter_zk,R.drawable.bg_sex_text_select,0xffffffff);
        clickTextColor(tv_filter_phb,R.drawable.bg_sex_text_select,0xffffffff);
        clickTextColor(tv_filter_syy,R.drawable.bg_sex_text_select,0xffffffff);
        clickTextColor(tv_filter_kg,R.drawable.bg_sex_text_select,0xffffffff);
        clickTextColor(tv_filter_wg,R.drawable.bg_sex_text_select,0xffffffff);
        clickTextColor(tv_filter_cz,R.drawable.bg_sex_text_select,0xffffffff);
        filterAllTag = false;
    }
    //清除全选
    private void clearSelectAll() {
        // Returns all eleven buttons to the unselected background and the 0xe6232b3b text color,
        // and clears filterAllTag; the type flags and deviceType are not touched.
        clickTextColor(tv_filter_all,R.drawable.bg_sex_text_unselect,0xe6232b3b);
        clickTextColor(tv_filter_zns,R.drawable.bg_sex_text_unselect,0xe6232b3b);
        clickTextColor(tv_filter_yg,R.drawable.bg_sex_text_unselect,0xe6232b3b);
        clickTextColor(tv_filter_mc,R.drawable.bg_sex_text_unselect,0xe6232b3b);
        clickTextColor(tv_filter_mj,R.drawable.bg_sex_text_unselect,0xe6232b3b);
        clickTextColor(tv_filter_zk,R.drawable.bg_sex_text_unselect,0xe6232b3b);
        clickTextColor(tv_filter_phb,R.drawable.bg_sex_text_unselect,0xe6232b3b);
        clickTextColor(tv_filter_syy,R.drawable.bg_sex_text_unselect,0xe6232b3b);
        clickTextColor(tv_filter_kg,R.drawable.bg_sex_text_unselect,0xe6232b3b);
        clickTextColor(tv_filter_wg,R.drawable.bg_sex_text_unselect,0xe6232b3b);
        clickTextColor(tv_filter_cz,R.drawable.bg_sex_text_unselect,0xe6232b3b);
        filterAllTag = false;
    }
    /**
     * 点击之后，是否全选了所有的设备类型，如果是的话，会将{@link #deviceType}置空
     */
    private void WhetherToSelectAll(){
        // The promotion runs only when every one of the ten type flags is true; if any flag is
        // false, nothing changes.
        if (filterZnsTag&&filterYgTag&&filterMcTag&&filterMjTag&&filterZkTag&&filterPhbTag&&filterSyyTag&&filterKgTag
                &&filterWgTag&&filterCzTag){
            deviceType = "";
            selectAll();
            // This must come after selectAll, because selectAll resets filterAllTag to false;
            // swapping the two lines would leave the flag false.
            filterAllTag=true;
        }
    }
    /**
     * Sets each of the eleven backgrounds to the matching positional argument and leaves text
     * colors as they are.
     */
    private void clickBackgroundResource(int allRes,int znsRes,int ygRes,
                                         int mcRes,int mjRes,int zkRes,
                                         int phbRes,int syyRes,int kgRes,
                                         int wgRes,int czRes){
        tv_filter_all.setBackgroundResource(allRes);
        tv_filter_zns.setBackgroundResource(znsRes);
        tv_filter_yg.setBackgroundResource(ygRes);
        tv_filter_mc.setBackgroundResource(mcRes);
        tv_filter_mj.setBackgroundResource(mjRes);
        tv_filter_zk.setBackgroundResource(zkRes);
        tv_filter_phb.setBackgroundResource(phbRes);
        tv_filter_syy.setBackgroundResource(syyRes);
        tv_filter_kg.setBackgroundResource(kgRes);
        tv_filter_wg.setBackgroundResource(wgRes);
        tv_filter_cz.setBackgroundResource(czRes);
    }

    /**
     * Sets background and text color together; selectAll and clearSelectAll use this pair.
     */
    private void clickTextColor(TextView tv,int backgroundID,int color){
        tv.setBackgroundResource(backgroundID);
        tv.setTextColor(color);
    }

    @Override
    public void initView() {
        super.initView();
        // These lookups read rootView, so they run after super.initView.
        img_dissmiss = rootView.findViewById(R.id.img_dissmiss);
        tv_commit = rootView.findViewById(R.id.tv_commit);
        tv_filter_all = rootView.findViewById(R.id.tv_filter_all);
        tv_filter_zns = rootView.findViewById(R.id.tv_filter_zns);
        tv_filter_yg = rootView.findViewById(R.id.tv_filter_yg);
        tv_filter_mc = rootView.findViewById(R.id.tv_filter_mc);
        tv_filter_mj = rootView.findViewById(R.id.tv_filter_mj);
        tv_filter_zk = rootView.findViewById(R.id.tv_filter_zk);
        tv_filter_phb = rootView.findViewById(R.id.tv_filter_phb);
        tv_filter_syy = rootView.findViewById(R.id.tv_filter_syy);
        tv_filter_kg = rootView.findViewById(R.id.tv_filter_kg);
        tv_filter_wg = rootView.findViewById(R.id.tv_filter_wg);
        tv_filter_cz = rootView.findViewById(R.id.tv_filter_cz);

        // All thirteen views share this dialog as their listener, so onClick tells them apart by
        // id; the class must be a View.OnClickListener for these calls to compile.
        tv_filter_all.setOnClickListener(this);
        tv_filter_zns.setOnClickListener(this);
        tv_filter_yg.setOnClickListener(this);
        tv_filter_mc.setOnClickListener(this);
        tv_filter_mj.setOnClickListener(this);
        tv_filter_zk.setOnClickListener(this);
        tv_filter_phb.setOnClickListener(this);
        tv_filter_syy.setOnClickListener(this);
        tv_filter_kg.setOnClickListener(this);
        tv_filter_wg.setOnClickListener(this);
        tv_filter_cz.setOnClickListener(this);
        img_dissmiss.setOnClickListener(this);
        tv_commit.setOnClickListener(this);
    }
}
