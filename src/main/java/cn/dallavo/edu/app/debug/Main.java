/*
 * Runs three standalone checks on hard-coded data and prints the results to standard output. First
 * it parses a score JSON with Gson's JsonParser and prints the organizing and participation
 * scores. It then walks the prize array and prints its entries in left/right pairs, two per line.
 * Next it deserializes a notification response through a TypeToken into
 * ServerResponse<NotificationList> and reads its data. Last it formats "4.0" with getStarsByNumber
 * and prints the result.
 */
package cn.dallavo.edu.app.debug;

import cn.dallavo.edu.app.data.model.NotificationList;
import cn.dallavo.edu.app.data.model.ServerResponse;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class Main {

    public static void main(String[] args) {


        String scopeInfoStr = "{\"organizescore\":\"100\",\"partakescore\":\"10\",\"prizescore\":[{\"name\":\"第一名\",\"score\":\"30\",\"number\":\"3\"},{\"name\":\"第二名\",\"score\":\"25\",\"number\":\"10\"},{\"name\":\"第三名\",\"score\":\"20\",\"number\":\"16\"},{\"name\":\"第四名\",\"score\":\"15\",\"number\":\"21\"},{\"name\":\"第四名\",\"score\":\"10\",\"number\":\"28\"},{\"name\":\"特殊奖励\",\"score\":\"5\",\"number\":\"1000\"},{\"name\":\"特殊x奖励\",\"score\":\"5\",\"number\":\"1000\"}]}";
        JsonObject score = new JsonParser().parse(scopeInfoStr).getAsJsonObject();
        System.out.print("组织分" + " - " + score.get("organizescore").getAsString() + "分" + " - " + ",");
        System.out.println("参与分" + " - " + score.get("partakescore").getAsString() + "分" + " - ");
        // Each prize object must have name, score and number keys; for a missing key
        // JsonObject.get returns null and the getAsString call on it throws.
        JsonArray prizescore = score.get("prizescore").getAsJsonArray();
        int scoreSize = prizescore.size();

        // The left side lives outside the loop so an even index can fill it and the following odd
        // index can print it on the same line as its own right side.
        String leftName = "";
        String leftScore = "";
        String leftMeta = "";

        for (int i = 0; i < scoreSize; i++) {
            JsonObject item = prizescore.get(i).getAsJsonObject();
            String rightName, rightScore, rightMeta;
            //左边
            if (i % 2 == 0) {
                leftName = item.get("name").getAsString();
                leftScore = item.get("score").getAsString() + "分";
                leftMeta = "x" + item.get("number").getAsString();
            }else{
                //右边
                rightName = item.get("name").getAsString();
                rightScore = item.get("score").getAsString() + "分";
                rightMeta = "x" + item.get("number").getAsString();
                // A pair prints only when the left name is non-empty, so a left entry whose name
                // is an empty string suppresses the whole line for its pair.
                if(!leftName.equals("")){
                    System.out.println("render" + leftName + leftScore + leftMeta + rightName + rightScore + rightMeta);
                }
            }

            //最后一条数据落在左边时,右边留空
            if(i == scoreSize - 1 && i % 2 == 0){
                // Reached only when the array size is odd. With the seven sample entries, index
                // pairs 0-1, 2-3 and 4-5 print at their odd index, and index 6 prints here with an
                // empty right side, giving four render lines in all.
                rightName = "";
                rightScore = "";
                rightMeta = "";
                System.out.println("render" + leftName + leftScore + leftMeta + rightName + rightScore + rightMeta);
            }

        }

        /* notification */
        String response = "{\"code\":0,\"data\":{\"count\":\"3\",\"list\":[{\"id\":\"107359\",\"image\":\"http:\\/\\/static.dev.example\\/\\/common\\/img\\/syslogo-v2\\/50\\/2.png\",\"title\":\"\\u738b\\u5c0f\\u660e\",\"text\":\"\\u738b\\u5c0f\\u660e\\u8d5e\\u4e86\\u60a8\\u5728\\u201c\\u793e\\u56e2\\u62db\\u65b0\\u201d\\u6d3b\\u52a8\\u4e2d\\u53d1\\u5e03\\u7684\\u70ed\\u8bc4\\u3002\",\"time\":\"6\\u5c0f\\u65f6\\u524d\",\"timestamp\":\"2016-04-20T11:50:22+08:00\",\"read\":false,\"type\":\"camp_comm_zan\",\"meta\":{\"aid\":\"202\",\"aname\":\"\\u793e\\u56e2\\u62db\\u65b0\",\"cid\":\"3307\"}},{\"id\":\"107356\",\"image\":\"http:\\/\\/static.dev.example\\/\\/common\\/img\\/syslogo-v2\\/50\\/2.png\",\"title\":\"\\u738b\\u5c0f\\u660e\",\"text\":\"\\u738b\\u5c0f\\u660e\\u8bc4\\u8bba\\u4e86\\u60a8\\u5728\\u201c\\u793e\\u56e2\\u62db\\u65b0\\u201d\\u6d3b\\u52a8\\u4e2d\\u53d1\\u5e03\\u7684\\u8bc4\\u8bba\\u3002\",\"time\":\"6\\u5c0f\\u65f6\\u524d\",\"timestamp\":\"2016-04-20T11:41:58+08:00\",\"read\":false,\"type\":\"camp_comm_at\",\"meta\":{\"aid\":\"202\",\"aname\":\"\\u793e\\u56e2\\u62db\\u65b0\",\"cid\":\"3307\"}},{\"id\":\"107344\",\"image\":\"http:\\/\\/static.dev.example\\/\\/common\\/img\\/syslogo-v2\\/50\\/2.png\",\"title\":\"\\u738b\\u5c0f\\u660e\",\"text\":\"\\u738b\\u5c0f\\u660e\\u8bc4\\u8bba\\u4e86\\u60a8\\u5728\\u201c\\u793e\\u56e2\\u62db\\u65b0\\u201d\\u6d3b\\u52a8\\u4e2d\\u53d1\\u5e03\\u7684\\u70ed\\u8bc4\\u3002\",\"time\":\"6\\u5c0f\\u65f6\\u524d\",\"timestamp\":\"2016-04-20T11:23:19+08:00\",\"read\":false,\"type\":\"camp_comm_reply\",\"meta\":{\"aid\":\"202\",\"aname\":\"\\u793e\\u56e2\\u62db\\u65b0\",\"cid\":\"3307\"}}]}}";
        System.out.println(response);

        // The anonymous TypeToken subclass keeps the type argument NotificationList, which a plain
        // class literal would lose, so Gson can build data as that type.
        Type serverResponseType = new TypeToken<ServerResponse<NotificationList>>() {
        }.getType();

        ServerResponse<NotificationList> serverResponseData = new Gson().fromJson(response, serverResponseType);
        NotificationList data = serverResponseData.getData();

        String as = "4.0";
        String x = getStarsByNumber(as);
        System.out.println(x);

    }

    //根据传入的number返回一个含有number个★的字符串
    //遇到异常，返回五个☆
    public static String getStarsByNumber(String number) {
        // Starts with five hollow stars and fills only the first n positions, so the result always
        // has exactly five symbols before the number.
        char[] stars = {'☆', '☆', '☆', '☆', '☆'};
        int n = 0;
        try {
            // Float.parseFloat throws on null or non-numeric text; the catch below then leaves n
            // at 0 and the result is "☆☆☆☆☆ 0.0".
            float nF = Float.parseFloat(number);
            // Math.round rounds half up: "3.5" gives 4, "2.4" gives 2 and "4.0" gives 4.
            n = Math.round(nF);
            // With n above 5 the write at index 5 throws after all five stars are filled, and n
            // keeps its value, so "7" gives "★★★★★ 7.0". A negative n skips the loop.
            for (int i = 0; i < n; i++) {
                stars[i] = '★';
            }
        } catch (Exception e) {
        }

        // The suffix is the rounded integer plus ".0", not the input text, so both "4.0" and "3.6"
        // return "★★★★☆ 4.0".
        return new String(stars) + " " + String.valueOf(n) + ".0";
    }

}
