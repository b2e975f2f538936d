package com.ds.dsll.product.ipc.protocol;

import java.util.List;

/**
 * Data of the SetAlarnCfg command: motion (MdEnable) and human (FigureEnable) detection, 1 on and
 * 0 off, and the watched areas as polygons. Serialised with fastjson under these field names.
 */
public class SetAlertCfgBean {
    public int MdEnable;
    public int FigureEnable;
    public List<Area> areas;

    public static class Area {
        public int id;
        public String name;
        public int isShow;
        public List<Point> list;
    }

    public static class Point {
        public int x;
        public int y;

        public Point() {
        }

        public Point(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }
}
