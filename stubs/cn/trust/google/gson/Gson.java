// Stand-in for the repackaged Gson (cn.trust.google.gson.Gson): hands on to com.google.gson.Gson.
package cn.trust.google.gson;

public class Gson {
    private final com.google.gson.Gson gson = new com.google.gson.Gson();

    public String toJson(Object object) {
        return gson.toJson(object);
    }
}
