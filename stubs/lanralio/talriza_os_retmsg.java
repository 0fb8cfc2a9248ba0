package lanralio;

/**
 * Stand-in for the vendor system API's result value: ret_type -1 is a failure.
 */
public class talriza_os_retmsg {
    public int ret_type;
    public String ret_success = "";
    public String ret_error = "";

    public talriza_os_retmsg() {
    }

    talriza_os_retmsg(int type, String error) {
        ret_type = type;
        if (type == -1) ret_error = error; else ret_success = "ok";
    }
}
