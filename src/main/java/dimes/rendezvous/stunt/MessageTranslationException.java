package dimes.rendezvous.stunt;

/**
 * The basic Exception for XML-JSlingMessage translations
 */
public class MessageTranslationException extends Exception {

	/**
	 * The string becomes the exception's detail message.
	 */
	public MessageTranslationException(String string) {
		super(string);	
	}
}
