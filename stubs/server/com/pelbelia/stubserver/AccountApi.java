package com.pelbelia.stubserver;

import static com.pelbelia.stubserver.StubServer.fail;
import static com.pelbelia.stubserver.StubServer.ok;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Base64;
import java.util.UUID;

/**
 * Stand-in server, account area: feedback, real-name auth, generic file upload (common.upload.ServerUploadImpl).
 * Seed keys: feedback [{uid, content, contact, thumb, addtime}]; user_auth {"<uid>": {status, name,
 * cardno, mobile}} (status 0 reviewing, 1 passed, 2 refused; no entry = never submitted, -1);
 * uploads {"<file_name>": {uid, type, size, data (base64)}}.
 */
public class AccountApi {

    public static void register(StubServer s) {
        s.on("Upload.uploadFile", r -> {
            JSONObject u = s.requireUser(r);
            byte[] bytes = r.fileBytes();
            if (bytes == null || bytes.length == 0) return fail(1001, "没有上传文件");
            String name = r.file.getSubmittedFileName();
            String ext = name != null && name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')) : "";
            String fileName = "upload/" + UUID.randomUUID().toString().replace("-", "") + ext;
            s.state().db.getJSONObject("uploads").put(fileName, new JSONObject(true)
                    .fluentPut("uid", u.getString("id")).fluentPut("type", r.get("type"))
                    .fluentPut("size", bytes.length).fluentPut("data", Base64.getEncoder().encodeToString(bytes)));
            return new JSONObject(true).fluentPut("code", 0).fluentPut("msg", "")
                    .fluentPut("info", new JSONObject(true).fluentPut("file_name", fileName));
        });
        s.on("Feedback.feedbackSave", r -> {
            JSONObject u = s.requireUser(r);
            if (r.get("content").trim().isEmpty()) return fail(1001, "请输入问题描述");
            if (r.get("contact").trim().isEmpty()) return fail(1002, "请输入联系方式");
            String thumb = r.get("thumb");
            if (!thumb.isEmpty() && !s.state().db.getJSONObject("uploads").containsKey(thumb)) {
                return fail(1003, "图片不存在");
            }
            s.state().db.getJSONArray("feedback").add(new JSONObject(true)
                    .fluentPut("uid", u.getString("id")).fluentPut("content", r.get("content"))
                    .fluentPut("contact", r.get("contact")).fluentPut("thumb", thumb)
                    .fluentPut("addtime", System.currentTimeMillis() / 1000));
            return ok().fluentPut("msg", "提交成功，感谢您的反馈");
        });
        s.on("Auth.getAuthStatus", r -> {
            JSONObject u = s.requireUser(r);
            JSONObject auth = s.state().db.getJSONObject("user_auth").getJSONObject(u.getString("id"));
            JSONArray authInfo = new JSONArray();
            if (auth != null) {
                authInfo.add(new JSONObject(true).fluentPut("auth_type", "user_auth")
                        .fluentPut("name", auth.getString("name")).fluentPut("cardno", auth.getString("cardno"))
                        .fluentPut("mobile", auth.getString("mobile")));
            }
            return ok(new JSONObject(true).fluentPut("user_auth_status", auth == null ? -1 : auth.getIntValue("status"))
                    .fluentPut("auth_info", authInfo));
        });
        s.on("Auth.setUserAuth", r -> {
            JSONObject u = s.requireUser(r);
            JSONObject all = s.state().db.getJSONObject("user_auth");
            JSONObject auth = all.getJSONObject(u.getString("id"));
            if (auth != null && auth.getIntValue("status") == 0) return fail(1004, "认证审核中，请耐心等待");
            if (auth != null && auth.getIntValue("status") == 1) return fail(1005, "已通过实名认证");
            if (r.get("name").isEmpty() || r.get("cardno").isEmpty() || r.get("mobile").isEmpty()) {
                return fail(1001, "请填写完整的认证信息");
            }
            all.put(u.getString("id"), new JSONObject(true).fluentPut("status", "0").fluentPut("name", r.get("name"))
                    .fluentPut("cardno", r.get("cardno")).fluentPut("mobile", r.get("mobile")));
            return ok().fluentPut("msg", "提交成功，请等待审核");
        });
    }
}
