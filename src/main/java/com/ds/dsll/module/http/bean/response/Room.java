package com.ds.dsll.module.http.bean.response;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * 房间列表
 */
public class Room extends BaseResponse {

    private List<Data> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<Data> getData() {
        return data;
    }

    public static class Data implements Serializable {
        private Integer id;
        private String name;
        private String iconId;
        private Integer deviceNumber;
        private boolean select;

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIconId() {
            return iconId;
        }

        public void setIconId(String iconId) {
            this.iconId = iconId;
        }

        public Integer getDeviceNumber() {
            return deviceNumber;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Data)) return false;
            Data other = (Data) o;
            return Objects.equals(id, other.id) && Objects.equals(name, other.name)
                    && Objects.equals(iconId, other.iconId);
        }

        @Override
        public int hashCode() {
            return Objects.hash(id, name, iconId);
        }
    }
}
