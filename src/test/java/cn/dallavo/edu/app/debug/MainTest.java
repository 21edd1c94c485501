/*
 * Checks the debug Main entry point by capturing what it prints. The output is checked for the
 * prize lines, a JSON notification response parsed back through Gson, and a star rating. A second
 * test covers the star formatter's rounding and fallback.
 */
package cn.dallavo.edu.app.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.dallavo.edu.app.data.model.NotificationList;
import cn.dallavo.edu.app.data.model.ServerResponse;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

public class MainTest {

    @Test
    public void printsPrizeRowsResponseAndStars() throws Exception {
        // System.out is swapped for an autoflushing UTF-8 stream and restored in finally, even
        // when main throws.
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            Main.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        // Index 5 holds the JSON response and index 6 the stars; the indices before them are prize
        // rows.
        String[] lines = out.toString(StandardCharsets.UTF_8.name()).split("\n");
        assertEquals("组织分 - 100分 - ,参与分 - 10分 - ", lines[0]);
        assertEquals("render第一名30分x3第二名25分x10", lines[1]);
        assertEquals("render第三名20分x16第四名15分x21", lines[2]);
        assertEquals("render第四名10分x28特殊奖励5分x1000", lines[3]);
        assertEquals("render特殊x奖励5分x1000", lines[4]);
        assertEquals("★★★★☆ 4.0", lines[6]);

        ServerResponse<NotificationList> response = new Gson().fromJson(lines[5],
                new TypeToken<ServerResponse<NotificationList>>() {}.getType());
        assertEquals(0, response.code);
        NotificationList data = response.getData();
        assertEquals("3", data.count);
        assertEquals(3, data.list.size());
        assertEquals("107356", data.list.get(1).id);
        assertEquals("camp_comm_at", data.list.get(1).type);
        assertEquals("社团招新", data.list.get(2).meta.aname);
        assertTrue(!data.list.get(0).read);
    }

    @Test
    public void starsRoundAndFallBack() {
        // 3.6 rounds up to four stars and 3.4 down to three. 7 fills all five stars but keeps 7.0
        // as the label, and text that isn't a number gives 0.0.
        assertEquals("★★★★☆ 4.0", Main.getStarsByNumber("3.6"));
        assertEquals("★★★☆☆ 3.0", Main.getStarsByNumber("3.4"));
        assertEquals("★★★★★ 7.0", Main.getStarsByNumber("7"));
        assertEquals("☆☆☆☆☆ 0.0", Main.getStarsByNumber("abc"));
    }
}
