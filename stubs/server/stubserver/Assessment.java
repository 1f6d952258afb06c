// Part of the replacement for the app's backend (see StubServer): scoring of the family-environment assessment.
package stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The questionnaire is the app's asset Topic/survey_family_env.json, read as a class path resource:
 * [{qid, name, dimension, score_reply}], where dimension is one of the keys of Constants.testDesc and
 * score_reply (1 = yes, 0 = no) is the answer that earns that dimension a point.
 */
final class Assessment {

    private Assessment() {
    }

    /**
     * assessment_create: params {"&lt;qid&gt;":"0"|"1" for every question, type:"family_env"} -&gt;
     * {"&lt;dimension&gt;":{score, rank}} for every dimension of the questionnaire.
     * score = the dimension's answers equal to their score_reply; rank is "low" when the score is below a
     * third of the dimension's questions, "high" when above two thirds, else "medium".
     *
     * @throws IllegalArgumentException a question of the questionnaire without a 0 or 1 answer
     */
    static JSONObject create(JSONObject params) throws JSONException {
        JSONArray questions = new JSONArray(resource("Topic/survey_family_env.json"));
        // dimension -> {score, number of questions}
        Map<String, int[]> dimensions = new LinkedHashMap<>();
        for (int i = 0; i < questions.length(); i++) {
            JSONObject q = questions.getJSONObject(i);
            String reply = params.optString(q.getString("qid"), "");
            if (!reply.equals("0") && !reply.equals("1")) {
                throw new IllegalArgumentException("答题不完整：第" + q.getString("qid") + "题没有回答");
            }
            int[] d = dimensions.computeIfAbsent(q.getString("dimension"), k -> new int[2]);
            if (Integer.parseInt(reply) == q.getInt("score_reply")) {
                d[0]++;
            }
            d[1]++;
        }
        JSONObject retbody = new JSONObject();
        for (Map.Entry<String, int[]> e : dimensions.entrySet()) {
            int score = e.getValue()[0];
            int count = e.getValue()[1];
            JSONObject result = new JSONObject();
            result.put("score", score);
            result.put("rank", score * 3 < count ? "low" : score * 3 > count * 2 ? "high" : "medium");
            retbody.put(e.getKey(), result);
        }
        return retbody;
    }

    private static String resource(String name) {
        try (InputStream in = Assessment.class.getClassLoader().getResourceAsStream(name)) {
            if (in == null) {
                throw new IllegalStateException("stub server: class path resource not found: " + name);
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("stub server: cannot read " + name, e);
        }
    }
}
