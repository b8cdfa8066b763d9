// Part of the AMap stand-in (no counterpart in the real SDK): the small list of places that the
// stand-in's POI search filters and its location service names the nearest of. Coordinates are
// approximate public landmarks (GCJ-02-like degrees).
package com.amap.api.services.core;

public final class Places {

    private Places() {
    }

    public static final PoiItem[] ALL = {
            place("天安门广场", "北京市东城区东长安街", "北京市", "北京市", "010", "东城区", "东长安街", 39.903740, 116.397827),
            place("中国国家博物馆", "北京市东城区东长安街16号", "北京市", "北京市", "010", "东城区", "东长安街", 39.905050, 116.401310),
            place("人民大会堂", "北京市西城区西长安街", "北京市", "北京市", "010", "西城区", "西长安街", 39.903300, 116.391700),
            place("王府井百货大楼", "北京市东城区王府井大街255号", "北京市", "北京市", "010", "东城区", "王府井大街", 39.914000, 116.411000),
            place("北京协和医院", "北京市东城区帅府园1号", "北京市", "北京市", "010", "东城区", "帅府园", 39.912270, 116.417150),
            place("国家会议中心", "北京市朝阳区天辰东路7号", "北京市", "北京市", "010", "朝阳区", "天辰东路", 40.000800, 116.393400),
            place("瑞金医院", "上海市黄浦区瑞金二路197号", "上海市", "上海市", "021", "黄浦区", "瑞金二路", 31.211600, 121.466400),
            place("外滩", "上海市黄浦区中山东一路", "上海市", "上海市", "021", "黄浦区", "中山东一路", 31.240000, 121.490000),
            place("中山大学附属第一医院", "广东省广州市越秀区中山二路58号", "广东省", "广州市", "020", "越秀区", "中山二路", 23.129300, 113.287400),
            place("四川大学华西医院", "四川省成都市武侯区国学巷37号", "四川省", "成都市", "028", "武侯区", "国学巷", 30.642200, 104.063900),
    };

    /** The place nearest to point if it lies within maxMetres, else null. */
    public static PoiItem nearest(LatLonPoint point, double maxMetres) {
        PoiItem best = null;
        double bestDistance = maxMetres;
        for (PoiItem item : ALL) {
            double d = point.distanceTo(item.getLatLonPoint());
            if (d <= bestDistance) {
                best = item;
                bestDistance = d;
            }
        }
        return best;
    }

    private static PoiItem place(String title, String address, String province, String city, String cityCode,
                                 String district, String road, double lat, double lng) {
        return new PoiItem(title, address, province, city, cityCode, district, road, new LatLonPoint(lat, lng));
    }
}
