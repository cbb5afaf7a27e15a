package com.pelbelia.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.UUID;

/**
 * The stand-in server's data, in memory, fresh on every start: the seed file parsed with "{host}"
 * replaced by this server's host:port. Every top-level key of the seed is in db (areas keep their own
 * keys); users, config and the login info have shortcuts.
 */
public class State {

    public final JSONObject db;
    public final JSONArray users;
    public final JSONObject config;

    State(String seedPath, String host) {
        try {
            String text = new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8);
            db = JSON.parseObject(text.replace("{host}", host), Feature.OrderedField);
        } catch (IOException e) {
            throw new RuntimeException("seed not found: " + seedPath + " (run from the project root)", e);
        }
        users = db.getJSONArray("users");
        config = db.getJSONObject("config");
    }

    public JSONObject user(String id) {
        for (int i = 0; i < users.size(); i++) {
            if (users.getJSONObject(i).getString("id").equals(id)) return users.getJSONObject(i);
        }
        return null;
    }

    public JSONObject userByLogin(String login) {
        for (int i = 0; i < users.size(); i++) {
            if (users.getJSONObject(i).getString("user_login").equals(login)) return users.getJSONObject(i);
        }
        return null;
    }

    /** A new user from seed "user_defaults", with the next free id and a fresh token. */
    public JSONObject addUser(String login, String pass) {
        int max = 0;
        for (int i = 0; i < users.size(); i++) max = Math.max(max, users.getJSONObject(i).getIntValue("id"));
        String id = String.valueOf(max + 1);
        JSONObject u = new JSONObject(true).fluentPut("id", id);
        u.putAll(db.getJSONObject("user_defaults"));
        u.put("user_login", login);
        u.put("user_pass", pass);
        u.put("token", UUID.randomUUID().toString().replace("-", ""));
        u.put("user_nicename", u.getString("user_nicename") + id);
        users.add(u);
        return u;
    }

    /** What a client may see of a user (no password, no token). */
    public JSONObject publicUser(JSONObject u) {
        JSONObject p = new JSONObject(true);
        p.putAll(u);
        p.remove("user_pass");
        p.remove("token");
        return p;
    }
}
