/*
 * Parses one phone-case layout from JSON into public fields, including its list of image position
 * boxes. The JSON constructor sets m_bOk true only when every read succeeds and the layout name
 * matches one of six layout constants. A missing key or a wrong type leaves m_bOk false, with the
 * fields read before it still filled. The no-argument constructor keeps the defaults: pidx -1 and
 * m_bOk false.
 */
package com.alleno.photo.phonecase;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhoneCaseInfo {

    public int pidx = -1;
    public int layoutTypeId;
    public String layoutName;
    public String layoutimg;
    public String sourceimg;
    public String thimg;
    public String price;
    public int imgCnt = 0;

    public String stockgb = "";
    public String optgb = "";

    public String folderName = "";

    public boolean m_bOk = false;

    public ArrayList<ImagePosInfo> imgPosInfoList;
    public boolean select = false;

    public PhoneCaseInfo() {
    }

    PhoneCaseInfo(JSONObject jsonObject) {

        try {
            m_bOk = false;
            pidx = jsonObject.getInt("pidx");
            layoutName = jsonObject.getString("layout");
            layoutimg = jsonObject.getString("layoutimg");
            sourceimg = jsonObject.getString("sourceimg");
            thimg = jsonObject.getString("thimg");
            price = jsonObject.getString("price");
            imgCnt = jsonObject.getInt("imgcnt");
            stockgb = jsonObject.getString("stockgb");
            optgb = jsonObject.getString("optgb");

            // The index into this six-entry list, 0 to 5. A layout equal to LAYOUT_HARD_TWO_A_STR
            // gives 1, and an unknown name gives -1, which makes m_bOk false.
            layoutTypeId = Arrays.asList(CaseModelListActivity.LAYOUT_HARD_BASIC_STR, CaseModelListActivity.LAYOUT_HARD_TWO_A_STR, CaseModelListActivity.LAYOUT_HARD_TWO_B_STR,
                    CaseModelListActivity.LAYOUT_HARD_THREE_A_STR, CaseModelListActivity.LAYOUT_HARD_THREE_B_STR, CaseModelListActivity.LAYOUT_HARD_THREE_C_STR).indexOf(layoutName);
            if (layoutTypeId == -1) {
                m_bOk = false;
            }

            m_bOk = layoutTypeId != -1;

            imgPosInfoList = new ArrayList<>();

            // A missing "imgposinfo" array throws here, and the catch resets m_bOk to false even
            // though the layout matched.
            JSONArray jsonPosArr = jsonObject.getJSONArray("imgposinfo");
            for (int posidx = 0; posidx < jsonPosArr.length(); posidx++) {
                ImagePosInfo phoneCaseInfo = new ImagePosInfo(jsonPosArr.getJSONObject(posidx));
                imgPosInfoList.add(phoneCaseInfo);
            }

        } catch (Exception e) {
            m_bOk = false;
        }
    }

    /**
     * A numbered image slot with two corner pairs, (sx,sy)-(ex,ey) and (tsx,tsy)-(tex,tey). Read
     * errors are printed and swallowed, leaving the later fields at 0, and they do not affect the
     * enclosing m_bOk.
     */
    public class ImagePosInfo {
        public int imgnum;
        public int sx;
        public int sy;
        public int ex;
        public int ey;
        public int tsx;
        public int tsy;
        public int tex;
        public int tey;

        ImagePosInfo(JSONObject jsonObject) {

            try {
                imgnum = jsonObject.getInt("imgnum");
                sx = jsonObject.getInt("sx");
                sy = jsonObject.getInt("sy");
                ex = jsonObject.getInt("ex");
                ey = jsonObject.getInt("ey");

                tsx = jsonObject.getInt("tsx");
                tsy = jsonObject.getInt("tsy");
                tex = jsonObject.getInt("tex");
                tey = jsonObject.getInt("tey");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
