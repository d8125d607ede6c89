package standin;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in endpoints of the backend that the IM screens (tv.miroro.athena) call through the app's
 * Http: follows, phone verification, dial codes and mic invitations. State lives in memory.
 * <ul>
 * <li>GET api/subscriber/subscribe.htm, unsubscribe.htm (uid): adds or removes uid in the
 * follows; {@link #follows()} lists them.</li>
 * <li>GET api/sms/send.htm (phoneNum, areaCode): refuses an empty number (code 1), else keeps a
 * code for the number; {@link #codeFor} reads it. GET api/phone/verify.htm (phoneNum,
 * phoneVerifyCode, areaCode): code 0 with data {inviteTips, phoneNum, setPasswordType "1"} when
 * the code is the one sent, else code 2.</li>
 * <li>POST api/i18n/phone/area-list.htm: data is the list of {areaCode, country} given to
 * {@link #addArea}.</li>
 * <li>GET api/mic/room/invite/refuse-all.htm (keys): keeps the refused keys
 * ({@link #refused()}). GET api/mic/room/live/user/agree.htm (targetKey, mc): data {micRoomId,
 * mc, targetKey}, micRoomId being "mic-" and the target key; {@link #agreed()} lists the keys.</li>
 * </ul>
 */
public final class AthenaEndpoints implements ApiServer.Endpoints {

    private final Set<String> follows = ConcurrentHashMap.newKeySet();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<Integer, String> areas = new LinkedHashMap<>();
    private final List<String> refused = new CopyOnWriteArrayList<>();
    private final List<String> agreed = new CopyOnWriteArrayList<>();
    private int nextCode = 1234;

    public Set<String> follows() {
        return follows;
    }

    public String codeFor(String phone) {
        return codes.get(phone);
    }

    public synchronized void addArea(int areaCode, String country) {
        areas.put(areaCode, country);
    }

    public List<String> refused() {
        return refused;
    }

    public List<String> agreed() {
        return agreed;
    }

    @Override
    public void install(ApiServer server) {
        server.route("/api/subscriber/subscribe.htm", call -> {
            follows.add(call.param("uid"));
            return ApiServer.Reply.envelope(0, "", null);
        });
        server.route("/api/subscriber/unsubscribe.htm", call -> {
            follows.remove(call.param("uid"));
            return ApiServer.Reply.envelope(0, "", null);
        });
        server.route("/api/sms/send.htm", call -> {
            String phone = call.param("phoneNum");
            if (phone == null || phone.trim().isEmpty()) {
                return ApiServer.Reply.envelope(1, "phone number required", null);
            }
            synchronized (this) {
                codes.put(phone, String.valueOf(nextCode++));
            }
            return ApiServer.Reply.envelope(0, "", null);
        });
        server.route("/api/phone/verify.htm", call -> {
            String phone = call.param("phoneNum");
            String sent = phone == null ? null : codes.get(phone);
            if (sent == null || !sent.equals(call.param("phoneVerifyCode"))) {
                return ApiServer.Reply.envelope(2, "wrong code", null);
            }
            return ApiServer.Reply.envelope(0, "", "{\"inviteTips\":\"\",\"phoneNum\":" + ApiServer.quote(phone)
                    + ",\"setPasswordType\":\"1\"}");
        });
        server.route("/api/i18n/phone/area-list.htm", call -> {
            StringBuilder data = new StringBuilder("[");
            synchronized (this) {
                for (Map.Entry<Integer, String> area : areas.entrySet()) {
                    data.append(data.length() > 1 ? "," : "").append("{\"areaCode\":").append(area.getKey())
                            .append(",\"country\":").append(ApiServer.quote(area.getValue())).append('}');
                }
            }
            return ApiServer.Reply.envelope(0, "", data.append(']').toString());
        });
        server.route("/api/mic/room/invite/refuse-all.htm", call -> {
            String keys = call.param("keys");
            if (keys != null && !keys.isEmpty()) {
                for (String key : keys.split(",")) {
                    refused.add(key);
                }
            }
            return ApiServer.Reply.envelope(0, "", null);
        });
        server.route("/api/mic/room/live/user/agree.htm", call -> {
            String key = call.param("targetKey");
            if (key == null || key.isEmpty()) {
                return ApiServer.Reply.envelope(1, "targetKey required", null);
            }
            agreed.add(key);
            return ApiServer.Reply.envelope(0, "", "{\"micRoomId\":" + ApiServer.quote("mic-" + key)
                    + ",\"mc\":" + ApiServer.quote(call.param("mc")) + ",\"targetKey\":" + ApiServer.quote(key) + "}");
        });
    }
}
