/*
 * Parses one exercise question from JSON: its answer, analysis, type, an optional title image and
 * a list of labelled options. The caller's imgUrl serves as the base for both the title image and
 * every option.
 */
package io.dcloud.H57C6F73B.been;

import io.dcloud.H57C6F73B.utils.AsciiUtil;
import io.dcloud.H57C6F73B.utils.BaseUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Subject {

    private String id;
    private String  title;
    private ArrayList<Answer> options = new ArrayList<>();
    private String answer;
    private String analysis;
    private String exercisesType;
    private String titleImage;

    public Subject(JSONObject json, String imgUrl) {
        if (json == null)return;

        titleImage = json.optString("titleImage","");
        // Example: key k with imgUrl u gives u + k + .jpg, while an empty key stays empty rather
        // than becoming a bare base path.
        if (!BaseUtil.isnull(titleImage)){
            titleImage = imgUrl +  titleImage + ".jpg";
        }
        id = json.optString("id");
        title = json.optString("title");
        answer = json.optString("answer");
        analysis = json.optString("analysis");
        exercisesType = json.optString("exercisesType");

        if (!json.isNull("options") && !BaseUtil.isnull(json.optString("options"))){
            JSONArray jsonArrayOptions = json.optJSONArray("options");
            int length = jsonArrayOptions.length();
            for (int i = 0; i < length; i++) {
                // Option i is labelled AsciiUtil.AToString(65 + i), so labels follow JSON order,
                // with 65 for the first option, 66 for the second and so on.
                options.add(new Answer(jsonArrayOptions.optJSONObject(i), AsciiUtil.AToString( 65 + i),imgUrl));
            }
        }
    }
    public String getAnswer() {
        return answer;
    }

    public ArrayList<Answer> getOptions() {
        return options;
    }

    public String getAnalysis() {
        return analysis;
    }

    public String getTitleImage() {
        return titleImage;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getExercisesType() {
        return exercisesType;
    }

}
