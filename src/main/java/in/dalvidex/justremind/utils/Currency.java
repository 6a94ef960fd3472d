/*
 * Keeps a fixed list of currencies, each a CurrencyItem holding a name, a code and a display
 * symbol, built once when the class loads. getCurrencyData hands out that same list object rather
 * than a copy, so any change a caller makes to it is seen by every later caller and by
 * getSymbol4Code. getSymbol4Code walks the list in insertion order and returns the symbol of the
 * first entry whose code matches.
 */
package in.dalvidex.justremind.utils;

import java.util.ArrayList;

public class Currency
{
	/**
	 * Filled only by the static block; every read goes through the two static methods.
	 */
	private static ArrayList<CurrencyItem> currencyList = null;

	/**
	 * Entries keep the order they are added in. Several codes share one symbol (USD, AUD and CAD
	 * all use "$"), so a symbol does not identify a currency. Where no symbol is set, the code
	 * itself is used, as for PKR.
	 */
	static
	{
		currencyList = new ArrayList<CurrencyItem>();

		currencyList.add(new CurrencyItem("United States Dollar", "USD", "$"));
		currencyList.add(new CurrencyItem("Pound", "GBP", "\u00A3"));
		currencyList.add(new CurrencyItem("Euro", "EUR", "\u20AC"));
		currencyList.add(new CurrencyItem("India Rupee", "INR", "\u20B9"));
		currencyList.add(new CurrencyItem("Vietnamese Dong", "VND", "\u20AB"));
		currencyList.add(new CurrencyItem("Yuan Renminbi", "CNY", "\u00A5"));
		currencyList.add(new CurrencyItem("Rubles", "RUB", "\u0440\u0443\u0431"));

		currencyList.add(new CurrencyItem("Yen", "JPY", "\u00A5"));
		currencyList.add(new CurrencyItem("Reais", "BRL", "R$"));
		currencyList.add(new CurrencyItem("Won", "KRW", "\u20A9")); //Won (\u20A9)
		currencyList.add(new CurrencyItem("Baht", "THB", "\u0E3F")); //Baht (\u0E3F)
		currencyList.add(new CurrencyItem("Pakistan Rupayya", "PKR", "PKR"));
		currencyList.add(new CurrencyItem("Swiss Franc", "CHF", "Fr."));
		currencyList.add(new CurrencyItem("Kroner", "DKK", "kr"));
		currencyList.add(new CurrencyItem("Sweden Krona", "SEK", "kr"));
		currencyList.add(new CurrencyItem("Poland Zlotych", "PLN", "z\u0142"));
		currencyList.add(new CurrencyItem("Hungary Forint", "HUF", "Ft"));
		currencyList.add(new CurrencyItem("Norwegian krone", "NOK", "NOK"));
		// BYR appears twice, here and again further down with the symbol "Br". getSymbol4Code
		// stops at this first entry, so it returns "BYR" for that code.
		currencyList.add(new CurrencyItem("Belarusian ruble", "BYR", "BYR"));
		currencyList.add(new CurrencyItem("Algerian Dinar", "DZD", "DZD"));
		currencyList.add(new CurrencyItem("Australia Dollars", "AUD", "$"));
		currencyList.add(new CurrencyItem("Azerbaijan New Manats", "AZN", "\u043C\u0430\u043D")); //ман
		currencyList.add(new CurrencyItem("Argentina Pesos", "ARS", "$"));
		currencyList.add(new CurrencyItem("Bangladeshi taka", "BDT", "BDT"));
		currencyList.add(new CurrencyItem("Belarusian ruble", "BYR", "Br"));
		currencyList.add(new CurrencyItem("Bolivianos", "BOB", "$b"));
		currencyList.add(new CurrencyItem("Bulgarian lev", "BGN", "\u043B\u0432")); //лв
		currencyList.add(new CurrencyItem("Cambodia Riel", "KHR", "KHR"));
		currencyList.add(new CurrencyItem("Canada Dollars", "CAD", "$"));
		currencyList.add(new CurrencyItem("Colon", "CRC", "\u20A1")); //₡
		currencyList.add(new CurrencyItem("Croatian kuna", "HRK", "kn"));
		currencyList.add(new CurrencyItem("Chile Pesos", "CLP", "$"));
		currencyList.add(new CurrencyItem("Colombia Pesos", "COP", "$"));
		currencyList.add(new CurrencyItem("Czech koruna", "CZK", "K\u010D"));
		currencyList.add(new CurrencyItem("Tugriks", "MNT", "\u20AE")); //₮
		currencyList.add(new CurrencyItem("Lempiras", "HNL", "L"));
		currencyList.add(new CurrencyItem("Moroccan Dirham", "MAD", "MAD"));
		currencyList.add(new CurrencyItem("Mexico Pesos", "MXN", "$"));
		currencyList.add(new CurrencyItem("Nairas","NGN","\u20A6"));	//₦
		currencyList.add(new CurrencyItem("New Zealand Dollars", "NZD", "$"));
		currencyList.add(new CurrencyItem("Hong Kong Dollars", "HKD", "$"));
		currencyList.add(new CurrencyItem("Kips","LAK","\u20AD"));	//₭
		currencyList.add(new CurrencyItem("Kenya Shilling", "KES", "Ksh"));
		currencyList.add(new CurrencyItem("Dominican Republic Pesos", "DOP", "RD$"));
		currencyList.add(new CurrencyItem("Ghana Cedi", "GHC", "GH\u20B5")); //GH₵
		currencyList.add(new CurrencyItem("Israel New Shekels", "ILS", "\u20AA")); //₪	
		currencyList.add(new CurrencyItem("Indonesia Rupiah", "IDR", "Rp"));
		currencyList.add(new CurrencyItem("Iranian Rial", "IRR", "IRR"));
		currencyList.add(new CurrencyItem("Jordanian dinar", "JOD", "JOD"));
		currencyList.add(new CurrencyItem("Kyrgyzstan Soms", "KGS", "\u043B\u0432")); //лв
		currencyList.add(new CurrencyItem("Latvia Lati", "LVL", "Ls"));
		currencyList.add(new CurrencyItem("Lithuania Litai", "LTL", "Lt"));
		currencyList.add(new CurrencyItem("Macedonia Denars", "MKD", "\u0434\u0435\u043D")); //ден
		currencyList.add(new CurrencyItem("Mozambique Meticais", "MZN", "MT"));
		currencyList.add(new CurrencyItem("Malaysia Ringgits", "MYR", "RM"));
		currencyList.add(new CurrencyItem("Netherlands Antilles Guilders", "ANG", "\u0192")); //ƒ
		currencyList.add(new CurrencyItem("New Taiwan Dollar", "TWD", "NT$"));
		currencyList.add(new CurrencyItem("Nicaragua Cordobas", "NIO", "C$"));
		currencyList.add(new CurrencyItem("Nepalese Rupee", "NPR", "NPR"));
		currencyList.add(new CurrencyItem("Oman Rials", "OMR", "\uFDFC")); //﷼
		currencyList.add(new CurrencyItem("Panama Balboa", "PAB", "B/."));
		currencyList.add(new CurrencyItem("Philippines Pesos", "PHP", "Php"));
		currencyList.add(new CurrencyItem("Paraguay Guarani", "PYG", "Gs"));
		currencyList.add(new CurrencyItem("Peru Nuevos Soles", "PEN", "S/."));
		currencyList.add(new CurrencyItem("Qatar riyal", "QAR", "QAR"));
		currencyList.add(new CurrencyItem("Romanian Leu", "RON", "lei"));
		currencyList.add(new CurrencyItem("Tanzanian shilling", "TZS", "TSh"));
		currencyList.add(new CurrencyItem("Trinidad and Tobago Dollars", "TTD", "TT$"));
		currencyList.add(new CurrencyItem("Turkish Liras", "TRY", "\u20A4")); //₤
		currencyList.add(new CurrencyItem("Tunisian dinar", "TND", "TND"));
		currencyList.add(new CurrencyItem("Ukraine Hryvnia","UAH","\u20B4"));	//₴
		currencyList.add(new CurrencyItem("Uruguay Pesos", "UYU", "$U"));
		currencyList.add(new CurrencyItem("United Arab Emirates dirham", "AED", "AED"));
		currencyList.add(new CurrencyItem("Venezuela Bolivares Fuertes", "VEF", "Bs"));
		currencyList.add(new CurrencyItem("Kazakhstani tenge", "KZT", "KZT"));
		currencyList.add(new CurrencyItem("Serbia Dinar", "RSD", "RSD"));
		currencyList.add(new CurrencyItem("Saudi Arabian Riyal", "SAR", "SAR"));
		currencyList.add(new CurrencyItem("Slovak crown", "SK", "SK"));
		currencyList.add(new CurrencyItem("South African rand", "ZAR", "ZAR"));
		currencyList.add(new CurrencyItem("Singapore Dollars", "SGD", "$"));
		currencyList.add(new CurrencyItem("Sri Lankan rupee", "LKR", "Rs"));
		currencyList.add(new CurrencyItem("Zambian kwacha", "ZMK", "ZK"));
	}

	/**
	 * Returns the shared list; callers must leave it unchanged if getSymbol4Code is to keep
	 * finding the same symbols.
	 */
	public static ArrayList<CurrencyItem> getCurrencyData()
	{
		return currencyList;
	}

	/**
	 * Compares codes case-sensitively with equals, so "usd" finds nothing and an unknown code
	 * returns the empty string. A null currencyCode throws NullPointerException on the first
	 * comparison, since the list is never empty.
	 */
	public static String getSymbol4Code(String currencyCode)
	{
		// A linear search that does one equals call per entry until a match, so a code near the
		// end, such as ZMK, checks every earlier entry first.
		for (int i = 0; i < currencyList.size(); i++)
		{
			if (currencyCode.equals(currencyList.get(i).getCode()))
				return currencyList.get(i).getFormat();
		}
		return "";
	}
}
