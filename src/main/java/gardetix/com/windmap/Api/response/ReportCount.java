/*
 * Gson target for the report call's answer, read from the reports field.
 */
package gardetix.com.windmap.Api.response;

public class ReportCount {
    private int reports;

    public int getReports() {
        return reports;
    }
}
