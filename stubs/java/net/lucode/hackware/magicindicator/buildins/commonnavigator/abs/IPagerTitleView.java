// Stand-in for MagicIndicator (hackware1993, not served by any registry): a title of CommonNavigator, told when
// its page is selected or deselected.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);
}
