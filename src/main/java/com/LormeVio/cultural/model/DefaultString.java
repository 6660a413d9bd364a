package com.LormeVio.cultural.model;

import com.LormeVio.cultural.R;

/**
 * Fixed names of the app: the languages, the heritage layers (index 0-6 the seven classes, 7
 * antiquities) and the activity layers (index 0-5 = categories 1, 2, 3, 4, 17, 6) with their
 * icons, and the city, town and class lists of the search page. In the search lists row 0 is the
 * "all" entry.
 */
public class DefaultString {

    public static class Language {
        public static final String CHINESE = "CHINESE";
        public static final String ENGLISH = "ENGLISH";
    }

    //文化資產類別圖層
    public static final CharSequence[] _options = {"古蹟", "歷史建築", "考古遺址", "文化景觀", "聚落建築群", "紀念建築", "史蹟", "古物"};
    public static final CharSequence[] _options_EN = {"Historic Monument", "National Historic Site", "Archaeological Sites", "Cultural Landscapes",
            "Settlement", "Commemorative Buildings", "Historic Sites", "Antiquities"};
    public static final int[] _options_icon = {R.drawable.marker_ping1, R.drawable.marker_ping2, R.drawable.marker_ping3, R.drawable.marker_ping4,
            R.drawable.marker_ping5, R.drawable.marker_ping6, R.drawable.marker_ping7, R.drawable.marker_ping8};

    //藝文活動圖層 (categoryID 1, 2, 3, 4, 17, 6)
    public static final CharSequence[] _options_an = {"音樂類", "戲劇類", "舞蹈類", "親子類", "演唱會", "展覽類"};
    public static final int[] _options_an_icon = {R.drawable.an_ping1, R.drawable.an_ping2, R.drawable.an_ping3,
            R.drawable.an_ping4, R.drawable.an_ping5, R.drawable.an_ping6};

    //搜尋頁
    public String[] _options_String = {"全部", "古蹟", "歷史建築", "考古遺址", "文化景觀", "聚落建築群", "紀念建築", "史蹟"};
    // Compared with the class names of the English lists.
    public String[] _options_EN_String = {"ALL", "Historic Monument", "National Historic Site", "Archaeological Sites", "Cultural Landscapes",
            "Settlement", "Commemorative Buildings", "Historic Sites"};
    public String[] _options_an_String = {"全部", "音樂類", "戲劇類", "舞蹈類", "親子類", "演唱會", "展覽類"};

    public String[] city_group = {"全部", "臺北市", "新北市", "桃園市", "臺中市", "臺南市", "高雄市", "基隆市", "新竹市", "嘉義市"};
    public String[] city_group_EN = {"all", "Taipei City", "New Taipei City", "Taoyuan City", "Taichung City", "Tainan City",
            "Kaohsiung City", "Keelung City", "Hsinchu City", "Chiayi City"};
    public String[] town_groupfirst = {"全部"};
    // English shows only "all"; the value is still read from town_group2, whose rows all start with 全部.
    public String[] town_groupsecond = {"all"};
    public String[][] town_group2 = {
            {"全部"},
            {"全部", "中正區", "大同區", "中山區", "松山區", "大安區", "萬華區", "信義區", "士林區", "北投區", "內湖區", "南港區", "文山區"},
            {"全部", "板橋區", "三重區", "中和區", "永和區", "新莊區", "新店區", "淡水區", "三峽區", "鶯歌區", "瑞芳區"},
            {"全部", "桃園區", "中壢區", "大溪區", "楊梅區", "蘆竹區", "龜山區", "八德區", "龍潭區"},
            {"全部", "中區", "東區", "南區", "西區", "北區", "西屯區", "南屯區", "北屯區", "豐原區", "清水區"},
            {"全部", "中西區", "東區", "北區", "南區", "安平區", "安南區", "永康區", "新營區", "鹽水區", "麻豆區", "佳里區", "新化區"},
            {"全部", "鹽埕區", "鼓山區", "左營區", "旗津區", "前金區", "苓雅區", "鳳山區", "旗山區", "美濃區"},
            {"全部", "仁愛區", "信義區", "中正區", "中山區", "安樂區", "暖暖區", "七堵區"},
            {"全部", "東區", "北區", "香山區"},
            {"全部", "東區", "西區"}
    };
}
