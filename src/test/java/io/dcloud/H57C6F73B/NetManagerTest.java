/*
 * Drives NetManager.requestDataObject against the local CourseServer and checks which of the five
 * listener callbacks answers each case: a well-formed request, an absent or unrecognised ticket, a
 * path the server does not have, and a host where nothing listens. The test class is itself the
 * listener. Each callback puts a tagged triple of kind, data and result on a blocking queue, and
 * request() waits on that queue, so answers that arrive on other threads reach the JUnit thread in
 * order.
 */
package io.dcloud.H57C6F73B;

import io.dcloud.H57C6F73B.http.BaseNobackData;
import io.dcloud.H57C6F73B.http.NetManager;
import io.dcloud.H57C6F73B.result.BaseResult;
import io.dcloud.H57C6F73B.x5video.APPAplication;

import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** NetManager's answer rules against the stand-in backend, which every screen's job rests on. */
@RunWith(RobolectricTestRunner.class)
public class NetManagerTest implements NetManager.NetTaskExecuteListener {
    /**
     * Holds at most four unread answers; add() throws IllegalStateException on a full queue, so an
     * unexpected burst of callbacks fails on the callback's thread instead of being dropped.
     */
    private final BlockingQueue<Object[]> answers = new ArrayBlockingQueue<>(4);

    /**
     * Takes parameters as alternating key and value strings: ("ticket", "x", "courseId", "C100")
     * gives a map of two entries. An odd count fails at keyValues[i + 1]. It waits up to 20
     * seconds, and a null poll fails the test with "no answer".
     */
    private Object[] request(BaseHttpInformation info, String... keyValues) throws Exception {
        // Makes sure the server is running and sys.root is set before any request is built.
        TestHost.server();
        HashMap<String, String> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        // The same map is both the request parameters and the caller's object, which is why the
        // unreachable-host case can read "ticket" back out of getObject().
        NetManager.getInstanse().requestDataObject(info, params, this, params); // the caller's object comes back
        Object[] answer = answers.poll(20, TimeUnit.SECONDS);
        assertTrue("no answer", answer != null);
        return answer;
    }

    private static String text(int id) {
        return APPAplication.getInstance().getString(id);
    }

    @Test
    public void okAnswerReachesSuccessWithTheParsedBody() throws Exception {
        Object[] a = request(BaseHttpInformation.COURSEINFOR, "ticket", "ticket-stu-1", "courseId", "C100");
        assertEquals("success", a[0]);
        assertTrue(((BaseNobackData) a[1]).getJsonObject().has("data"));
    }

    @Test
    public void missingOrUnknownTicketReachesLoginOut() throws Exception {
        Object[] a = request(BaseHttpInformation.COURSEINFOR, "courseId", "C100");
        assertEquals("loginOut", a[0]);
        assertEquals(text(R.string.msg_nologin), ((BaseResult) a[2]).getMsg());
        // A ticket the server does not recognise also ends in loginOut, but with a different
        // message from the one for an absent ticket.
        a = request(BaseHttpInformation.COURSEINFOR, "ticket", "nobody", "courseId", "C100");
        assertEquals("loginOut", a[0]);
        assertEquals(text(R.string.msg_login_invalid), ((BaseResult) a[2]).getMsg());
    }

    @Test
    public void otherFailureCodeAndUnreachableHostReachTheirFailures() throws Exception {
        String root = System.getProperty("sys.root");
        try {
            // Appending a path the server lacks keeps the host reachable, so the answer is a
            // non-OK HTTP reply whose reason text ends in dataFailed; trim() allows for whitespace
            // around it.
            System.setProperty("sys.root", root + "no/such/");
            Object[] a = request(BaseHttpInformation.COURSEINFOR, "ticket", "x");
            assertEquals("dataFailed", a[0]);
            assertEquals("Not Found", ((BaseResult) a[2]).getMsg().trim());
            // Nothing listens on port 1 on loopback, so the connection itself fails. The answer
            // then takes the serverFailed route, and its message is the request's description
            // followed by the no-network text.
            System.setProperty("sys.root", "http://127.0.0.1:1/");
            a = request(BaseHttpInformation.COURSEINFOR, "ticket", "x");
            assertEquals("serverFailed", a[0]);
            assertEquals("x", ((HashMap<?, ?>) ((BaseNobackData) a[1]).getObject()).get("ticket"));
            assertEquals(BaseHttpInformation.COURSEINFOR.getDescription() + text(R.string.msg_nonetfile), ((BaseResult) a[2]).getMsg());
        } finally {
            // sys.root is shared by every test in the JVM, so it is put back even when an
            // assertion fails.
            System.setProperty("sys.root", root);
        }
    }

    @Override
    public void callBackForServerSuccess(BaseNobackData data) {
        answers.add(new Object[]{"success", data, null});
    }

    @Override
    public void callBackForServerFailed(BaseNobackData data, BaseResult result) {
        answers.add(new Object[]{"serverFailed", data, result});
    }

    @Override
    public void callBackForGetDataFailed(BaseNobackData data, BaseResult result) {
        answers.add(new Object[]{"dataFailed", data, result});
    }

    @Override
    public void callBackForGetDataNoNet(BaseNobackData data, BaseResult result) {
        answers.add(new Object[]{"noNet", data, result});
    }

    @Override
    public void callBackForGetDataLoginOut(BaseNobackData data, BaseResult result) {
        answers.add(new Object[]{"loginOut", data, result});
    }
}
