/*
 * Rejects any typed or pasted text containing a character outside a fixed set of Latin and
 * Vietnamese letters plus period, space, underscore and hyphen.
 */
package dvms.easygo.fragment;

import android.text.InputFilter;
import android.text.Spanned;

class VietnameseTextFilter implements InputFilter {

	private final FragmentRegOne fragment;

	VietnameseTextFilter(FragmentRegOne fragment) {
		this.fragment = fragment;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		char[] allowedChars =
			{ 'a','á','à','ả','ã','ạ','b','c','d','e','é','è','ẻ','ẽ','ẹ','f','g','h','i','í','ì','ỉ','ĩ','j',
				'j','k','l','m','n','o','ó','ò','ỏ','õ','ọ','p','q','r','s','t','u','ú','ù','ủ','ũ','ụ','v', 'w',
				'x', 'y','ý','ỳ','ỷ','ỹ','ỵ','z','A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P',
				'Q','R','S','T','U','V','W','X','Y','Z','.',' ','_','-','ă','ắ','ằ','ẳ','ẵ','ặ','â','ấ','ầ','ẩ',
				'ẫ','ậ','ê','ế','ề','ể','ễ','ệ','ư','ứ','ừ','ử','ữ','ự','ô','ố','ồ','ổ','ỗ','ộ','ơ','ớ','ờ','ở','ỡ','ợ',
				'Ă','Ắ','Ằ','Ẳ','Ẵ','Ặ','Â','Ấ','Ầ','Ẩ','Ẫ','Ậ','Ê','Ế','Ề','Ể','Ễ','Ệ','Ư','Ứ','Ừ','Ử','Ữ','Ự','Ô','Ố',
				'Ồ','Ổ','Ỗ','Ộ','Ơ','Ớ','Ờ','Ở','Ỡ','Ợ', 'Á','À','Ả','Ã','Ạ','É','È','Ẻ','Ẽ','Ẹ','Í','Ì','Ỉ','Ĩ',
				'Ý','Ỳ','Ỷ','Ỹ','Ỵ',
				'đ','Đ',
				'Ó','Ò','Ỏ','Õ','Ọ','Ú','Ù','Ủ','Ũ','Ụ'
			};
		// An empty source, as on deletion, is always accepted.
		if (end > start) {
			for (int i = start; i < end; i++) {
				if (!new String(allowedChars).contains(String.valueOf(source.charAt(i)))) {
					// Returning an empty string drops the whole inserted chunk, not just the bad
					// character, e.g. pasting ab1 inserts nothing.
					return "";
				}
			}
		}
		// Null tells the framework to keep the source text unchanged.
		return null;
	}
}
