package deprecated.yuanfen;

public class LogUtil {
    /**
     * Don't use this when obfuscating class names!
     */
	public static String makeLogTag(Class cls) {
		// For LogUtil this yields "Jdsc_LogUtil"; renaming the class changes the tag.
		return "Jdsc_" + cls.getSimpleName();
	}
	
}
