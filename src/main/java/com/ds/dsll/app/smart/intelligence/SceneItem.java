/*
 * Data holder for one scene or automation: identifiers, display strings and two ordered lists, the
 * conditions that trigger it and the actions it runs. Both lists start empty, so addCondition and
 * addAction work on a fresh instance and keep insertion order.
 */
package com.ds.dsll.app.smart.intelligence;

import com.ds.dsll.app.smart.intelligence.action.BaseAction;
import com.ds.dsll.app.smart.intelligence.condition.BaseCondition;

import java.util.ArrayList;
import java.util.List;

public class SceneItem {

    public int id;
    public int homeId;
    public String defaultScene;
    public String type;
    public String iconId;
    public String alias;

    public List<BaseCondition> conditions = new ArrayList<>();
    public List<BaseAction> actions = new ArrayList<>();

    public void addAction(BaseAction action) {
        actions.add(action);
    }

    public void addCondition(BaseCondition condition) {
        conditions.add(condition);
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setDefaultScene(String defaultScene) {
        this.defaultScene = defaultScene;
    }

    public void setType(String type) {
        this.type = type;
    }
}
