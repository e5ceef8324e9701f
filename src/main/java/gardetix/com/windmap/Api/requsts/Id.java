package gardetix.com.windmap.Api.requsts;

/** Body naming the post that delete, like and report act on. */
public class Id {
    private final int id;

    public Id(int id) {
        this.id = id;
    }
}
