package stubserver;

import com.google.gson.JsonObject;

/** The tests' way to the stand-in server's data. */
public class ServerData {

    public static JsonObject of(SchoolServer school) {
        return school.data;
    }
}
