/*
 * Works through the customer-center screens from My Page: the FAQ load, writing and listing 1:1
 * questions, the notice list, and reviews. A member is signed up through MemberTest's helpers
 * first. For the review test, an order is placed straight on the server so the member has a
 * product to review. Screens are reached with MemberTest's click and next, and each outcome is
 * read from toasts or from the expandable list adapters.
 */
package com.alleno.photo.info;

import com.alleno.photo.ShopTestRunner;
import static com.alleno.photo.info.MemberTest.click;
import static com.alleno.photo.info.MemberTest.next;
import static com.alleno.photo.info.MemberTest.type;
import static com.alleno.photo.info.MemberTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alleno.photo.AppTestSupport;
import com.alleno.photo.R;
import com.alleno.photo.Utils;
import com.alleno.photo.UtilsMe;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import org.robolectric.shadows.ShadowToast;

/** Customer-center jobs: FAQ, notices, 1:1 questions, reviews. */
@RunWith(ShopTestRunner.class)
public class CustomerTest {

    @Before
    public void setUp() {
        AppTestSupport.setUp();
    }

    /**
     * Builds group i's header view from the adapter with no recycled view and reads its label.
     */
    static String group(ExpandableListView list, int i) {
        return ((TextView) list.getExpandableListAdapter().getGroupView(i, false, null, list).findViewById(R.id.lblListHeader)).getText().toString();
    }

    @Test
    public void aWrittenQuestionShowsInTheListWithItsText() {
        MyPageActivity my = MemberTest.signedUpMyPage("qna@example.com", "qna123", "강민지");
        click(my, R.id.btn_customer_center);
        CustomerCenterActivity cc = next(my, CustomerCenterActivity.class);
        ExpandableListView faq = cc.findViewById(R.id.expandableQuestionList);
        AppTestSupport.waitFor(() -> faq.getExpandableListAdapter().getGroupCount() > 0);
        // A NullPointerException from getChildrenCount counts as not ready yet, so the wait goes
        // on instead of failing.
        AppTestSupport.waitFor(() -> {
            try {
                return faq.getExpandableListAdapter().getChildrenCount(0) == 1;
            } catch (NullPointerException answerNotYetIn) {
                return false;
            }
        });

        click(cc, R.id.btn_question_do);
        QuestionWriteActivity write = next(cc, QuestionWriteActivity.class);
        AppTestSupport.assertShown(write, R.id.editPhone1, R.id.editPhone2, R.id.editPhone3, R.id.editTitle, R.id.editContent);
        // The middle phone digits come from the sign-up form's 1234.
        assertEquals("1234", ((TextView) write.findViewById(R.id.editPhone2)).getText().toString());
        // Clears old toasts so waitToast returns the one from this press.
        ShadowToast.reset();
        click(write, R.id.btnSend);
        // A question with no title is refused with the title hint string.
        assertEquals(write.getString(R.string.hint_input_title), waitToast());
        type(write, R.id.editTitle, "배송 문의");
        type(write, R.id.editContent, "언제 도착하나요?");
        click(write, R.id.btnSend);
        assertEquals("문의가 등록되었습니다.", waitToast());
        assertTrue(write.isFinishing());

        // a second question under the same title keeps its own text in the list
        click(cc, R.id.btn_question_do);
        QuestionWriteActivity again = next(cc, QuestionWriteActivity.class);
        type(again, R.id.editTitle, "배송 문의");
        type(again, R.id.editContent, "포장은 어떻게 되나요?");
        click(again, R.id.btnSend);
        assertEquals("문의가 등록되었습니다.", waitToast());

        click(cc, R.id.btn_question_list);
        QuestionListActivity list = next(cc, QuestionListActivity.class);
        ExpandableListView qs = list.findViewById(R.id.explistview_Question_List);
        AppTestSupport.waitFor(() -> qs.getExpandableListAdapter().getGroupCount() == 2);
        // The list puts the newer question first: group 0 holds the second question and group 1
        // the first. The two share a title, so only their child text tells them apart.
        assertEquals("배송 문의", group(qs, 1));
        assertEquals("언제 도착하나요?", qs.getExpandableListAdapter().getChild(1, 0));
        assertEquals("포장은 어떻게 되나요?", qs.getExpandableListAdapter().getChild(0, 0));
    }

    @Test
    public void noticesListTheCatalogueNoticesWithTheirPages() {
        NoticeListActivity notices = AppTestSupport.launch(NoticeListActivity.class, new Intent());
        ExpandableListView list = notices.findViewById(R.id.expandableListView_Notice);
        AppTestSupport.waitFor(() -> list.getExpandableListAdapter() != null);
        assertEquals("서비스 이용 안내", group(list, 0));
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
        assertTrue(((String) list.getExpandableListAdapter().getChild(0, 0)).contains("당일 출고"));
        // Builds the child view only to prove that doing so does not throw.
        list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
    }

    /** An order placed for the member straight on the server (the checkout screens are another job's). */
    static void orderAccessory(android.content.Context c) throws Exception {
        // The cart, order and send requests go to the API base through the EUC-KR SSL post helper:
        // product 3 with count 1 goes into a cart, the cart becomes an order, and the order is
        // sent.
        String base = "https://app.printshop.example:8443/API2/", id = UtilsMe.getUserID(c);
        String cart = new JSONObject(Utils.postHttpSSL_euckr(c, base + "ShopToCart.asp", params("UserId", id, "PIdx", "3", "OrdCnt", "1")))
                .getJSONObject("paramset").getString("cartno");
        String ord = new JSONObject(Utils.postHttpSSL_euckr(c, base + "CartToOrder.asp", params("UserId", id, "CartNo", cart)))
                .getJSONObject("paramset").getString("ordno");
        Utils.postHttpSSL_euckr(c, base + "OrderSend.asp", params("UserId", id, "OrdNo", ord, "OrdName", "한지우", "RecName", "한지우",
                "RecMobile", "010-1234-5678", "DeliveryGB", "0"));
    }

    /**
     * Pairs up key and value; an odd count throws ArrayIndexOutOfBoundsException on the last key.
     */
    static List<NameValuePair> params(String... kv) {
        List<NameValuePair> l = new ArrayList<>();
        for (int i = 0; i < kv.length; i += 2) l.add(new BasicNameValuePair(kv[i], kv[i + 1]));
        return l;
    }

    @Test
    public void aReviewOfAnOrderedProductShowsUnderMyReviewsAndInTheAllList() throws Exception {
        MyPageActivity my = MemberTest.signedUpMyPage("review@example.com", "rv1234", "한지우");
        orderAccessory(my);
        // My Page's feedback button opens the reviews of every product family
        click(my, R.id.btn_feedback);
        FeedbackActivity fb = next(my, FeedbackActivity.class);
        ExpandableListView list = fb.findViewById(R.id.explistview_Feedback);
        AppTestSupport.waitFor(() -> list.getExpandableListAdapter() != null);

        click(fb, R.id.btn_MyFeedback);
        // My reviews shows one group with one child, the product just ordered, whose child view
        // holds the write button.
        AppTestSupport.waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 1
                && list.getExpandableListAdapter().getChildrenCount(0) == 1);
        list.getExpandableListAdapter().getChildView(0, 0, true, null, list).findViewById(R.id.btn_WriteFeedback).performClick();
        AppTestSupport.assertShown(fb, R.id.editFeedbackWrite);
        ShadowToast.reset();
        click(fb, R.id.btn_Write);
        // An empty review is refused before anything is sent.
        assertEquals("내용을 입력하세요.", waitToast());
        type(fb, R.id.editFeedbackWrite, "액자가 튼튼해요");
        click(fb, R.id.btn_Write);
        assertEquals("후기가 등록되었습니다.", waitToast());
        // After the review is stored, the list shows two groups, and the second group has no
        // children.
        AppTestSupport.waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 2);
        assertEquals(0, list.getExpandableListAdapter().getChildrenCount(1));

        click(fb, R.id.btn_AllFeedback);
        // The all-reviews tab shows one group.
        AppTestSupport.waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 1);
    }
}
