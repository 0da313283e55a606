/*
 * Checks how ConditionParser turns JSON rules into condition lists. The first test sends a rule
 * with both ALL and ANY and checks that only the ANY side is kept, that a nested ALL becomes an
 * AllCondition, and that comparisons keep key, operator and value. The second checks that an
 * unknown operator raises IllegalArgumentException.
 */
package com.pribevan.sdk.db;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ConditionParserTest {

    @Test
    public void anyWinsNestedRulesFlattenAndComparisonsKeepTheirParts() throws Exception {
        // The third ANY entry, {'other':1}, names neither ALL nor ANY and adds no condition, so
        // ANY holds 2.
        List<ConditionParser.Condition> rule = ConditionParser.parseRule(new JSONObject(
                "{'ALL':[['x','EQ',1]], 'ANY':[['plan','EQ','pro'], {'ALL':[['age','GT',18],['country','NE',null]]}, {'other':1}]}"));
        assertEquals(1, rule.size());
        ConditionParser.AnyCondition any = (ConditionParser.AnyCondition) rule.get(0);
        assertEquals(2, any.conditions.size());

        ConditionParser.Comparison plan = (ConditionParser.Comparison) any.conditions.get(0);
        assertEquals("plan", plan.key);
        assertEquals(ConditionParser.Operator.EQ, plan.operator);
        assertEquals("pro", plan.value);

        ConditionParser.AllCondition nested = (ConditionParser.AllCondition) any.conditions.get(1);
        ConditionParser.Comparison age = (ConditionParser.Comparison) nested.conditions.get(0);
        assertEquals(ConditionParser.Operator.GT, age.operator);
        // The number 18 stays an integer, and the JSON null below becomes a Java null.
        assertEquals(18, age.value);
        assertNull(((ConditionParser.Comparison) nested.conditions.get(1)).value);

        // A rule with neither ALL nor ANY gives an empty list.
        assertTrue(ConditionParser.parseRule(new JSONObject("{'NONE':[]}")).isEmpty());
    }

    @Test
    public void anUnknownOperatorIsRefused() throws Exception {
        try {
            // GE is not a known operator, so parsing must throw before fail() is reached.
            ConditionParser.parseList(new JSONArray("[['age','GE',18]]"));
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
