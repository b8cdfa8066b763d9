/*
 * Orders SortItems by their cached index letter, so a sorted list groups its rows by initial.
 */
package com.dw.yzh.t_02_mail.sort;

import java.util.Comparator;

public class SortComparator implements Comparator {
    /**
     * Equal letters return 0 before the "#" and "@" checks. For example, ("B","#") gives 1,
     * ("#","#") gives 0, and ("A","B") falls through to a plain string compare, giving -1.
     */
    public int compareItems(SortItem item1, SortItem item2) {
        // 按首字母排序，“#”排在最前，“@”排在最后
        if (item1.getLetter().equals(item2.getLetter())) {
            return 0;
        } else if (item1.getLetter().equals("@") || item2.getLetter().equals("#")) {
            return 1;
        } else if (item1.getLetter().equals("#") || item2.getLetter().equals("@")) {
            return -1;
        } else {
            return item1.getLetter().compareTo(item2.getLetter());
        }
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareItems((SortItem) o1, (SortItem) o2);
    }
}
