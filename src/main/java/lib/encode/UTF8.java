package lib.encode;

public class UTF8 {
	
	/**
	 * Replaces HTML entities with characters. html[i] maps to utf8[i], so both arrays must stay
	 * the same length and in the same order. replaceAll treats each entry as a regex, so entries
	 * must not contain regex metacharacters. The bare "&" is last so that it cannot break the
	 * entities before it. It becomes "#amp#", not "&". For example "&lt;" gives "<" and "a & b"
	 * gives "a #amp# b".
	 */
	public static String Replace(String txt) {
		
		String[] html = {
				"&sect;",
				"&oelig;",
				"&rsquo;",
				"&ndash;",
				"&szlig;",
				"&ntilde;",
				"&deg;",
				"&Eacute;",
				"&Aacute;",
				"&Iacute;",
				"&Oacute;",
				"&Uacute;",
				"&Yacute;",
				"&Agrave;",
				"&Egrave;",
				"&Igrave;",
				"&Ograve;",
				"&Ugrave;",
				"&Acirc;",
				"&Ecirc;",
				"&Icirc;",
				"&Ocirc;",
				"&Ucirc;",
				"&Auml;",
				"&Euml;",
				"&Iuml;",
				"&Ouml;",
				"&Uuml;",
				"&Ccedil;",

				"&#198;",
				"&#140;",
				
				
				"&sect;",
				"&eacute;",
				"&acirc;",
				"&ecirc;",
				"&icirc;",
				"&ocirc;",
				"&ucirc;",
				"&ccedil;",
				"&egrave;",
				"&igrave;",
				"&ograve;",
				"&ugrave;",
				"&auml;",
				"&ouml;",
				"&iuml;",
				"&euml;",
				"&uuml;",
				"&euro;",
				"&agrave;",
				"&lt;",
				"&gt;",
				"&",
		};
		
		String[] utf8 = {
				 "§",
				 "œ",
				 "’",
				 "–",
				 "ß",
				 "ñ",
				 "°",
				 "É",
				 "Á",
				 "Í",
				 "Ó",
				 "Ú",
				 "Ý",
				 "À",
				 "È",
				 "Ì",
				 "Ò",
				 "Ù",
				 "Â",
				 "Ê",
				 "Î",
				 "Ô",
				 "Û",
				 "Ä",
				 "Ë",
				 "Ï",
				 "Ö",
				 "Ü",
				 "Ç",
				 
				 "Æ",
				 "\u0152",
				 
				 
				 "§",
				 "é",
				 "â",
				 "ê",
				 "î",
				 "ô",
				 "û",
				 "ç",
				 "è",
				 "ì",
				 "ò",
				 "ù",
				 "ä",
				 "ö",
				 "ï",
				 "ë",
				 "ü",
				 "€",
				 "à",
				 "<",
				 ">",
				 "#amp#",
		};
		
		for(int i = 0 ; i < html.length ; i++){
			
			txt = txt.replaceAll(html[i],utf8[i]);
			
		}
		
		return txt;
		
		
	}
}
