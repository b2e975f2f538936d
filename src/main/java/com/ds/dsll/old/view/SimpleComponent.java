/*
 * Supplies one guide-overlay component to the guideview library: its layout, anchor, fit position
 * and offsets, which the library reads through the Component getters.
 */
package com.ds.dsll.old.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.binioter.guideview.Component;

public class SimpleComponent implements Component {

    public final int layout;
    public int anchor = 4;
    public int fitPosition = 48;

    public SimpleComponent(int layout){
        this.layout=layout;
    }

    public SimpleComponent(int layout,int anchor,int fitPosition){
        this.layout=layout;
        this.anchor=anchor;
        this.fitPosition=fitPosition;
    }

    @Override
    public View getView(LayoutInflater inflater) {
        // The cast requires the layout's root to be a LinearLayout, and with a null parent any
        // root layout params in the XML are ignored.
        return (LinearLayout) inflater.inflate(layout,null);
    }

    @Override
    public int getAnchor() {
        return anchor;
    }

    @Override
    public int getFitPosition() {
        return fitPosition;
    }

    @Override
    public int getYOffset() {
        return anchor==2?-20:10;
    }

    @Override
    public int getXOffset() {
        return 0;
    }
}
