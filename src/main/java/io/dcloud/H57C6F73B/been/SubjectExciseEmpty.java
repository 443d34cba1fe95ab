/*
 * A placeholder row of item type 3 holding a display name and its own level field; it passes null
 * json, level 0 and zero positions to SubjectExcise.
 */
package io.dcloud.H57C6F73B.been;

//空白布局
public class SubjectExciseEmpty extends SubjectExcise {
    @Override
    public int getLevel() {
        return level;
    }

    private int level;
    private String emptyName;

    public String getEmptyName() {
        return emptyName;
    }

    @Override
    public int getItemType() {
        return 3;
    }

    public SubjectExciseEmpty(String emptyName, int level){
        super(null,0,0,0,0);
        this.emptyName = emptyName;
        this.level = level;
    }
}
