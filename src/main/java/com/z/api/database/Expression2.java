/*
 * Loads the chat expression catalogue from its table and indexes it in static maps, seeding the
 * table from SQL statements in expression.xml when it is empty. buildTabs must run before the
 * lookups. It fills the id-to-expression map used by isEmoticon, findByIntr and toDisplayName, and
 * the pattern-to-asset-path map used by containsEmoticon and the span methods. It also fills the
 * tab list returned by getTabs. Per-type layout (icon, columns, rows, item size) comes from fixed
 * branches for "g_yellow_boy" and "emoji", with defaults for other types. addEmoticonSpans
 * replaces each expression id found in text with an ImageSpan drawn from the app assets.
 */
package com.z.api.database;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.dw.yzh.MainApp;
import com.dw.yzh.t_01_msg.chat.expression.ExpressionTab;
import com.z.api.storage.XmlReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Expression2 extends BaseDbModel {
    /**
     * Keyed by expression id and filled by buildTabs; later entries with the same id replace
     * earlier ones.
     */
    private static HashMap<String, Expression2> mIntrMap = new HashMap();
    private static ArrayList<ExpressionTab> mExpTabs = new ArrayList();
    /**
     * Each key matches one expression id literally; the value is the asset path of its image.
     */
    private static Map<Pattern, String> mExpIcons = new HashMap();
    private static Spannable.Factory spannableFactory = Spannable.Factory.getInstance();
    @SerializedDbInfo(colName = "id", dataType = "String", isKey = true)
    private String mId;
    @SerializedDbInfo(colName = "intr", dataType = "String", isKey = false)
    private String mIntr;
    @SerializedDbInfo(colName = "time", dataType = "long", isKey = false)
    private long mTime;
    @SerializedDbInfo(colName = "type", dataType = "String", isKey = false)
    private String mType;
    @SerializedDbInfo(colName = "value", dataType = "String", isKey = false)
    private String mValue;
    /**
     * SMALL selects the small image size in addEmoticonSpans; any other value gives the large
     * size.
     */
    public static final int NORMAL = 0;
    public static final int SMALL = 1;

    public void setValue(String value) {
        this.mValue = value;
    }

    public String getValue() {
        return this.mValue;
    }

    public void setIntr(String intr) {
        this.mIntr = intr;
    }

    public String getIntr() {
        return this.mIntr;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getId() {
        return this.mId;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public String getType() {
        return this.mType;
    }

    @Override
    public String tableName() {
        return "Expression2";
    }

    public static List<Expression2> loadAll() {
        List<Expression2> expressions = findAllOrdered(Expression2.class, "time", "desc");

        // An empty table is treated as first run. The first attribute of each sqlExec tag in
        // expression.xml is executed as SQL, and the query is run again. If the XML yields
        // nothing, the second query's result is returned as it is.
        if (expressions == null || expressions.size() == 0) {
            XmlReader reader = new XmlReader("expression.xml", MainApp.getInstance());
            ArrayList<String> sqls = reader.readAttributes("sqlExec", 0);

            for (int i = 0; i < sqls.size(); ++i) {
                execSql(sqls.get(i));
            }

            expressions = findAllOrdered(Expression2.class, "time", "desc");
        }

        return expressions;
    }

    public static void buildTabs() {
        List<Expression2> expressions = loadAll();

        HashMap<String, ArrayList<Expression2>> maps = new HashMap<String, ArrayList<Expression2>>();

        for (int i = 0; i < expressions.size(); ++i) {
            Expression2 expression = expressions.get(i);

            mIntrMap.put(expression.getId(), expression);

            // Groups by type in load order, so each tab keeps the newest-first order from loadAll.
            if (maps.containsKey(expression.getType())) {
                maps.get(expression.getType()).add(expression);
            } else {
                ArrayList<Expression2> list = new ArrayList<Expression2>();
                list.add(expression);
                maps.put(expression.getType(), list);
            }

            // Pattern.quote makes the id match literally, so brackets or other regex characters in
            // it are not treated as pattern syntax.
            mExpIcons.put(Pattern.compile(Pattern.quote(expression.getId())), expression.getValue());
        }

        try {
            // Tabs come out in HashMap iteration order, not in the order their types first
            // appeared.
            for (Map.Entry<String, ArrayList<Expression2>> entry : maps.entrySet()) {
                ExpressionTab tab = new ExpressionTab();
                tab.name = entry.getKey();
                tab.iconUri = resolveIconPath(entry.getKey());
                tab.expressions = entry.getValue();
                tab.columns = getColumnCount(entry.getKey());
                tab.rows = getRowCount(entry.getKey());
                // Only the emoji tab gets a delete button.
                tab.hasDeleteButton = "emoji".equals(entry.getKey());
                tab.itemSize = getTabHeight(entry.getKey());
                mExpTabs.add(tab);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static ArrayList<ExpressionTab> getTabs() {
        return mExpTabs;
    }

    public static boolean isEmoticon(String id) {
        if (mIntrMap.containsKey(id)) {
            String type = mIntrMap.get(id).getType();

            // Known ids of type emoji or del are not emoticons, and unknown ids return false.
            return !"emoji".equals(type) && !"del".equals(type);
        }

        return false;
    }

    public static Expression2 findByIntr(String id) {
        return mIntrMap.get(id);
    }

    public static Expression2 createDeleteButton() {
        Expression2 expression = new Expression2();
        expression.setIntr("del");
        expression.setId("del");
        expression.setType("del");
        // Built in memory and not saved; its image path points into the emoji asset folder.
        expression.setValue("res/expression/emoji/delete_expression.png");

        return expression;
    }

    public static String resolveIconPath(String type) {
        if ("g_yellow_boy".equals(type)) {
            return "res/expression/g_yellow_boy/ee_3.png";
        } else if ("emoji".equals(type)) {
            return "res/expression/emoji/emoji_001.png";
        }

        // For any other type, the type string itself is used as the icon path.
        return type;
    }

    public static int getColumnCount(String type) {
        if ("g_yellow_boy".equals(type)) {
            return 5;
        } else if ("emoji".equals(type)) {
            return 7;
        }

        return 5;
    }

    public static int getRowCount(String type) {
        if ("g_yellow_boy".equals(type)) {
            return 2;
        } else if ("emoji".equals(type)) {
            return 3;
        }

        return 2;
    }

    public static int getTabHeight(String type) {
        if ("g_yellow_boy".equals(type)) {
            return MainApp.getScreenWidth() / 6;
        } else if ("emoji".equals(type)) {
            return (int) (MainApp.dpUnit * 30);
        }

        return -2;
    }

    public static String toDisplayName(String id) {
        // Falls back to the id itself when it is not in the map, so unknown tokens pass through
        // unchanged.
        if (mIntrMap.containsKey(id)) {
            Expression2 d = mIntrMap.get(id);

            return d.getIntr();
        }

        return id;
    }

    public static boolean containsEmoticon(String body) {
        for (Map.Entry<Pattern, String> entry : mExpIcons.entrySet()) {
            Matcher matcher = entry.getKey().matcher(body);

            if (matcher.find()) {
                return true;
            }
        }

        return false;
    }

    public static String expandIntrText(String text) {
        String result = "";
        int start = -1;

        // Copies the text while replacing each bracketed token with its display name. If "[a]" is
        // known with intr "A", then "x[a]y" becomes "xAy"; an unknown "[b]" stays "[b]"; a
        // trailing "[c" with no closing bracket is appended as it is.
        for (int i = 0; i < text.length(); ++i) {
            if (text.charAt(i) == '[') {
                start = i;
            } else if (text.charAt(i) == ']' && start != -1) {
                String token = text.substring(start, i + 1);
                result += toDisplayName(token);
                start = -1;
                continue;
            }

            // Characters after an open bracket are held back until a ']' or the end of the text
            // decides how they are emitted.
            if (start == -1) {
                result += text.charAt(i);
            }
        }

        if (start != -1) {
            result += text.substring(start);
        }

        return result;
    }

    public static int addEmoticonSpans(Context context, Spannable spannable, int size) {
        int addedCount = 0;

        for (Map.Entry<Pattern, String> entry : mExpIcons.entrySet()) {
            Matcher matcher = entry.getKey().matcher(spannable);

            while (matcher.find()) {
                boolean set = true;

                // Image spans lying fully inside this match are removed so the new one replaces
                // them. A span that reaches outside the match blocks the new span, so an
                // overlapping match from another pattern is left alone.
                for (ImageSpan span : spannable.getSpans(matcher.start(), matcher.end(), ImageSpan.class)) {
                    if (spannable.getSpanStart(span) >= matcher.start() && spannable.getSpanEnd(span) <= matcher.end()) {
                        spannable.removeSpan(span);
                    } else {
                        set = false;
                        break;
                    }
                }

                if (set) {
                    ++addedCount;
                    ImageSpan span = null;

                    if (size == SMALL) {
                        // Small images are 21 dp square and normal ones 63 dp; with dpUnit 2.0
                        // that is 42 and 126 pixels.
                        int emoticonSize = (int) (21 * MainApp.dpUnit);
                        try {
                            Drawable dr = Drawable.createFromStream(context.getAssets().open(entry.getValue()), null);
                            dr.setBounds(0, 0, emoticonSize, emoticonSize);
                            span = new ImageSpan(dr, ImageSpan.ALIGN_BOTTOM);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        int emoticonSize = (int) (63 * MainApp.dpUnit);
                        try {
                            Drawable dr = Drawable.createFromStream(context.getAssets().open(entry.getValue()), null);
                            dr.setBounds(0, 0, emoticonSize, emoticonSize);
                            span = new ImageSpan(dr, ImageSpan.ALIGN_BOTTOM);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }

                    spannable.setSpan(span, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        // Returns how many matches passed the overlap check.
        return addedCount;
    }

    public static Spannable toEmoticonSpannable(Context context, CharSequence text, int size) {
        // Builds a new Spannable from the text and fills it in place; the added count is not
        // passed on.
        Spannable spannable = spannableFactory.newSpannable(text);
        addEmoticonSpans(context, spannable, size);

        return spannable;
    }
}
