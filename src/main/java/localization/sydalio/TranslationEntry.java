package localization.sydalio;

/**
 * One string of a language store: the app's own text, its translation, the base language's text
 * and a draft not yet published. Any of them may be null.
 */
public class TranslationEntry {
    public final String originalText;
    public final String translatedText;
    public final String baseText;
    public final String draftText;

    public TranslationEntry(String originalText, String translatedText, String baseText, String draftText) {
        this.originalText = originalText;
        this.translatedText = translatedText;
        this.baseText = baseText;
        this.draftText = draftText;
    }
}
