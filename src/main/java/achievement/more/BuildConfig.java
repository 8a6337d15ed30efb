package achievement.more;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
