package com.ralvarex.game.event;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The rule the event bridge rests on: "*" hears every event, a name only its own, once each. */
public class EventDispatcherTest {

    @Test
    public void starHearsEveryEventAndANameOnlyItsOwn() {
        EventDispatcher dispatcher = new EventDispatcher();
        List<String> all = new ArrayList<>();
        List<String> logins = new ArrayList<>();
        EventListener star = (name, args) -> all.add(name + " " + args);
        dispatcher.registerEvent("*", star);
        dispatcher.registerEvent("*", star);
        dispatcher.registerEvent("sdk_login_result", (name, args) -> logins.add(args));

        dispatcher.dispatchEvent("sdk_init_result", "{\"result\":\"success\"}");
        dispatcher.dispatchEvent("sdk_login_result", "{\"result\":\"fail\"}");

        assertEquals(List.of("sdk_init_result {\"result\":\"success\"}", "sdk_login_result {\"result\":\"fail\"}"), all);
        assertEquals(List.of("{\"result\":\"fail\"}"), logins);
    }
}
