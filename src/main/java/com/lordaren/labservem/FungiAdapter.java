/*
 * Turns one tab-separated record from the fungi map into a fixed list of prebuilt rows: the italic
 * name first, then header and content pairs. A "primary" record maps cells 3 to 16 onto HEADERS,
 * rendering text cells as HTML and cell 16 as a thumbnail from the app assets. A "secondary"
 * record shows cell 2 in a WebView, plus a thumbnail from cell 16 when present. imageNameList runs
 * beside the rows that follow the name, so getItem can return the image name of a tapped
 * thumbnail.
 */
package com.lordaren.labservem;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FungiAdapter extends BaseAdapter {
    Context context;

    private LayoutInflater mInflater;

    List<View> viewList;
    List<String> imageNameList;

    Map<String, String> fungiMap;

    /**
     * Indexed by the record's cell number; the null entries at 0–2 and 15 are skipped, and index
     * 16 is the only image cell.
     */
    private static final String[] HEADERS = {null, null, null, "Distribution", "Where Found", "Mode of Dissemination",
            "Allergen", "Potential Opportunist or Pathogen", "Potential Toxin Production", "Growth Indoors",
            "Industrial Uses", "Other Comments", "Characteristics: Growth/Culture", "Notes on Spore Trap Recognition",
            "Notes on Tape Lift Recognition", null, "Photographs",};

    public FungiAdapter(Context context, Map<String, String> fungiMap, String fungi) {
        this.context = context;
        mInflater = LayoutInflater.from(this.context);
        this.fungiMap = fungiMap;
        update(fungi);
    }

    public void update(String fungi) {
        final String data = fungiMap != null ? fungiMap.get(fungi) : null;
        // A null map or an unknown name gives a single placeholder row.
        if (data == null) {
            viewList = new ArrayList<View>(1);
            viewList.add(makeFungiRow("<b>No fungi selected</b>"));
            return;
        }

        // split without a limit drops trailing empty cells, so a record can be shorter than
        // HEADERS.
        final String[] dataArray = data.split("\t");
        // Capacity is twice the cell count because each cell can add a header and a row.
        viewList = new ArrayList<View>(dataArray.length * 2);
        imageNameList = new ArrayList<String>(dataArray.length * 2);

        viewList.add(makeFungiRow("<i>" + fungi + "</i>"));

        if ("primary".equals(dataArray[0])) {
            // Starting at 3 skips the type marker and the two cells without headers. Each cell
            // that yields a row adds a header view and the row, and adds null plus the image name
            // (null for text) to imageNameList, which keeps both lists aligned two for two after
            // the name row.
            for (int i = 3; i < dataArray.length; ++i) {
                // Cells past the last header end the whole update.
                if (i >= HEADERS.length) return;
                if (HEADERS[i] == null) continue;
                View row = null;
                String imgName = null;
                // Cell 15 is skipped by its null header and cells from 17 on return above, so only
                // cell 16 reaches the image branch.
                if (i < 16) {
                    row = makeFungiRow(dataArray[i]);
                } else {
                    imgName = parseImageName(dataArray[i]);
                    row = makeFungiImg(imgName);
                }
                // makeFungiImg returns null for an absent image name, so a missing photograph adds
                // neither a header nor list entries.
                if (row != null) {
                    viewList.add(makeHeader(HEADERS[i]));
                    viewList.add(row);
                    imageNameList.add(null);
                    imageNameList.add(imgName);
                }
            }
        } else if ("secondary".equals(dataArray[0])) {
            // Cell 2 of a secondary record is HTML, shown in a WebView rather than a TextView.
            viewList.add(makeFungiHTML(dataArray[2]));
            imageNameList.add(null);
            if (dataArray.length > 16) {
                final String imgName = parseImageName(dataArray[16]);
                View row = makeFungiImg(imgName);
                if (row != null)
                    viewList.add(row);
                imageNameList.add(imgName);
            }
        }
    }

    private View makeHeader(String strHeader) {
        View listItem = mInflater.inflate(R.layout.project_list_header, null);
        ((TextView) listItem.findViewById(R.id.header)).setText(strHeader);
        return listItem;
    }

    private View makeFungiRow(String str) {
        View listItem = mInflater.inflate(R.layout.generic_row, null);
        ((TextView) listItem.findViewById(R.id.data)).setText(Html.fromHtml(str));
        return listItem;
    }

    private View makeFungiHTML(String str) {
        View listItem = mInflater.inflate(R.layout.fungi_image, null);
        WebView webView = (WebView) listItem.findViewById(R.id.webView);
        webView.loadData(str, "text/html", "UTF-8");
        return listItem;
    }

    /**
     * Absent cells written as "null" or "<null>" give null; otherwise the text before the first
     * comma is returned, so "a.jpg,b.jpg" gives "a.jpg".
     */
    private String parseImageName(String dataArrayCell) {
        if (dataArrayCell == null || "null".equals(dataArrayCell) || "<null>".equals(dataArrayCell))
            return null;

        int commaIndex = dataArrayCell.indexOf(',');
        if (commaIndex != -1)
            return dataArrayCell.substring(0, commaIndex);

        return dataArrayCell;
    }

    /**
     * Loads the thumbnail from assets/thumbs and scales it through GraphicsUtils. On any failure
     * it returns a text row showing the exception instead, so the row is still added.
     */
    private View makeFungiImg(String imgName) {
        if (imgName == null) return null;
        try {
            View listItem = mInflater.inflate(R.layout.image_row, null);
            ImageView fungiImg = (ImageView) listItem.findViewById(R.id.imageData);
            InputStream ims = context.getAssets().open("thumbs/" + imgName);
            Drawable d = Drawable.createFromStream(ims, "src");
            fungiImg.setImageDrawable(d);
            ims.close();
            GraphicsUtils.scaleImage(fungiImg, 150);
            return listItem;
        } catch (Exception e) {
            e.printStackTrace();
            View errorRow = mInflater.inflate(R.layout.generic_row, null);
            ((TextView) errorRow.findViewById(R.id.data)).setText(e.toString());
            return errorRow;
        }
    }

    @Override
    public int getCount() {
        return viewList.size();
    }

    @Override
    public Object getItem(int position) {
        // row 0 is the fungi name, so image names are offset by one
        int headerPos = position - 1;
        // When no record matched, imageNameList can be null, and every position returns null.
        if (headerPos >= 0 && imageNameList != null && headerPos < imageNameList.size())
            return imageNameList.get(headerPos);
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return viewList.get(position);
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

}
