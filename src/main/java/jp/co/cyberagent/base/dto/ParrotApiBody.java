package jp.co.cyberagent.base.dto;

/**
 * The JSON body of a Parrot request, and the parts the bodies share. Fields left null are not
 * sent.
 */
public class ParrotApiBody<T extends Loggable> extends Loggable {
    public T log;

    public static class User {
        public String token;
        public String uid;
    }

    public static class Device {
        public Model model = new Model();
        public Os os = new Os();
    }

    public static class Model {
        public String name;
    }

    public static class Os {
        public String version;
        public String name;
    }

    public static class Migration {
        public String token;
        public String melvoza;
        public String google;
        public GooglePlay googlePlay;
        public Boolean overwrite;
        public Boolean forceRemove;
    }

    public static class GooglePlay {
        public String authCode;
    }
}
