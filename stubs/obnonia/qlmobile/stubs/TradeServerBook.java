package obnonia.qlmobile.stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the broker's trade back office behind {@link TradeServer}: the accounts, cash,
 * cash ledgers, bank links, holdings, orders, deals, transfers, IPO subscriptions, margin contracts
 * and fund shares. It loads stubs/data/trade-accounts.txt, trade-holdings.txt, trade-prices.txt and
 * trade-history.txt (their formats are at their tops) and keeps every change in memory while the
 * server runs. Orders fill against the file's last price: a limit order at or through it, or a
 * market order, fills at once at that price; any other order stays open until it is modified or
 * cancelled. The methods throw {@link Refusal} with the message the client shows; TradeServer
 * calls them under one lock on the book.
 */
public class TradeServerBook {

	static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyyMMdd");
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");
	static final BigDecimal FEE_RATE = new BigDecimal("0.0003");
	static final BigDecimal FEE_MIN = new BigDecimal("5");
	static final BigDecimal STAMP_RATE = new BigDecimal("0.001");
	/** HK IPO money: 1% brokerage and levies on top of the price. */
	static final BigDecimal IPO_CHARGE = new BigDecimal("1.01");

	/** A refused request: the text goes back in an error frame. */
	public static class Refusal extends Exception {
		public Refusal(String message) {
			super(message);
		}
	}

	public static class Stock {
		public int market, currency, lot;
		public String code, name;
		public BigDecimal last, prevClose;
	}

	public static class Bank {
		public int currency;
		public String code, name, account;
		public BigDecimal balance;
	}

	public static class Holding {
		public Stock stock;
		public long qty;
		public BigDecimal cost;
	}

	public static class Order {
		public int no, bsType;
		public Stock stock;
		/** null: a market order */
		public BigDecimal price;
		public long qty, dealQty;
		public BigDecimal dealPrice = BigDecimal.ZERO;
		public int status;			// OPEN, FILLED, CANCELLED
		public String date, time, holder, contractNo;
	}

	public static class Deal {
		public int no;
		public Order order;
		public long qty;
		public BigDecimal price, amount, fee;
		public String date, time;
	}

	/** A cash movement, for the fund flow queries. */
	public static class Flow {
		public int currency;
		public BigDecimal amount;
		/** null for the history file's entries */
		public BigDecimal balance;
		public String date, time, what, code = "";
	}

	/** A bank transfer (1 bank to broker, 2 broker to bank) or a collateral transfer (stock set). */
	public static class Transfer {
		public int no, currency, direction;
		public Bank bank;
		public Stock stock;
		public long qty;
		public BigDecimal amount;
		public String date, time;
	}

	/** A 转账台账 of a fund account: cash of its own beside the account's, whose cash is its 交易台账. */
	public static class Ledger {
		public int currency;
		public String account, name;
		public BigDecimal balance;
	}

	public static class Ipo {
		public Stock stock;
		public BigDecimal price, fee, financeRatio, financeRate, winRate;
		public long maxQty;
		public String firstDay, lastDay;
	}

	/** A finance product whose contract a client signs: items "name,count,level,note|..." and their texts in order. */
	public static class Product {
		public String code, name, contractNo, items;
		public List<String> texts = new ArrayList<String>();
	}

	public static class Subscription {
		public int no, type;		// 1 cash, 2 financing
		public Ipo ipo;
		public long qty, firstNumber;
		public BigDecimal amount, finance, ratio, fee, paid;
		public String date, time, deposit = "";
		public boolean cancelled;
	}

	/** A margin debt: kind 1 financing (cash owed), 2 securities lending (shares owed). */
	public static class Contract {
		public int no, kind;
		public Stock stock;
		public long qty, qtyLeft;
		public BigDecimal amount, amountLeft;
		public String date;
	}

	public static class Fund {
		public String code, name, company, companyName;
		public BigDecimal nav;
	}

	public static class FundHolding {
		public Fund fund;
		public BigDecimal shares, cost;
		public String bonus = BONUS[0];
	}

	/** The bonus choices of a fund holding, by the number the client sends. */
	public static final String[] BONUS = { "现金分红", "红利再投资" };

	public static class FundOrder {
		public int no;
		public String kind;	// 申购, 赎回, 基金转换
		public Fund fund, target;
		public BigDecimal shares;
		public String date, time;
	}

	public static class Account {
		public String id, password, tradePassword, name, branch, clientId, phone, commPassword;
		public String ofAccount = "", reserved = "", otp = "";
		public List<String> ofCompanies = new ArrayList<String>();	// fund companies the OF account is open at
		public int checkMode;
		public Map<Integer, String> holders = new LinkedHashMap<Integer, String>();
		public Map<Integer, BigDecimal> cash = new LinkedHashMap<Integer, BigDecimal>();
		public List<Bank> banks = new ArrayList<Bank>();
		public List<Ledger> ledgers = new ArrayList<Ledger>();
		public List<Holding> holdings = new ArrayList<Holding>();
		public List<Order> orders = new ArrayList<Order>();
		public List<Deal> deals = new ArrayList<Deal>();
		public List<Flow> flows = new ArrayList<Flow>();
		public List<Transfer> transfers = new ArrayList<Transfer>();
		public List<Transfer> stockTransfers = new ArrayList<Transfer>();
		public List<Subscription> subscriptions = new ArrayList<Subscription>();
		public List<Contract> contracts = new ArrayList<Contract>();
		public List<FundHolding> funds = new ArrayList<FundHolding>();
		public List<FundOrder> fundOrders = new ArrayList<FundOrder>();
		public Map<Integer, String> personal = new LinkedHashMap<Integer, String>();
		public List<String> signed = new ArrayList<String>();	// contract numbers signed
		/** margin accounts only: credit limit, yearly rate and the linked normal account */
		public BigDecimal creditLimit, creditRate;
		public String linked;

		public boolean isMargin() {
			return creditLimit != null;
		}
	}

	public static final int OPEN = 0, FILLED = 1, CANCELLED = 2;

	final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	final List<Stock> stocks = new ArrayList<Stock>();
	final List<Ipo> ipos = new ArrayList<Ipo>();
	final List<Fund> fundList = new ArrayList<Fund>();
	final List<Product> products = new ArrayList<Product>();
	private int serial = 100000;

	public TradeServerBook(File dir) throws IOException {
		for (String[] f : read(new File(dir, "trade-prices.txt"))) {
			loadPrice(f);
		}
		for (String[] f : read(new File(dir, "trade-accounts.txt"))) {
			loadAccount(f);
		}
		for (String[] f : read(new File(dir, "trade-holdings.txt"))) {
			loadHolding(f);
		}
		for (String[] f : read(new File(dir, "trade-history.txt"))) {
			loadHistory(f);
		}
	}

	private static List<String[]> read(File file) throws IOException {
		List<String[]> lines = new ArrayList<String[]>();
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.length() > 0 && !line.startsWith("#")) {
					lines.add(line.split("\\s+"));
				}
			}
		} finally {
			in.close();
		}
		return lines;
	}

	private void loadPrice(String[] f) {
		if (f[0].equals("stock")) {
			stocks.add(stock(f, 1));
		} else if (f[0].equals("ipo")) {
			Ipo ipo = new Ipo();
			ipo.stock = stock(new String[] { f[1], f[2], f[3], f[4], f[5], f[5], f[6] }, 0);
			ipo.price = ipo.stock.last;
			ipo.maxQty = Long.parseLong(f[7]);
			ipo.firstDay = f[8];
			ipo.lastDay = f[9];
			ipo.fee = new BigDecimal(f[10]);
			ipo.financeRatio = new BigDecimal(f[11]);
			ipo.financeRate = new BigDecimal(f[12]);
			ipo.winRate = new BigDecimal(f[13]);
			ipos.add(ipo);
		} else if (f[0].equals("product")) {
			Product p = new Product();
			p.code = f[1];
			p.name = f[2];
			p.contractNo = f[3];
			p.items = f[4];
			products.add(p);
		} else if (f[0].equals("product-text")) {
			product(f[1]).texts.add(f[2]);
		} else if (f[0].equals("fund")) {
			Fund fund = new Fund();
			fund.code = f[1];
			fund.name = f[2];
			fund.company = f[3];
			fund.companyName = f[4];
			fund.nav = new BigDecimal(f[5]);
			fundList.add(fund);
		}
	}

	/** market code name currency last previous-close lot, from f[at] on */
	private static Stock stock(String[] f, int at) {
		Stock s = new Stock();
		s.market = Integer.parseInt(f[at]);
		s.code = f[at + 1];
		s.name = f[at + 2];
		s.currency = Integer.parseInt(f[at + 3]);
		s.last = new BigDecimal(f[at + 4]);
		s.prevClose = new BigDecimal(f[at + 5]);
		s.lot = Integer.parseInt(f[at + 6]);
		return s;
	}

	private void loadAccount(String[] f) {
		if (f[0].equals("account")) {
			Account a = new Account();
			a.id = f[1];
			a.password = f[2];
			a.tradePassword = f[2];
			a.name = f[3];
			a.branch = f[4];
			a.clientId = f[5];
			a.phone = f[6];
			a.commPassword = f[7];
			a.checkMode = Integer.parseInt(f[8]);
			a.personal.put(21, a.name);
			a.personal.put(28, a.phone);
			accounts.put(a.id, a);
			return;
		}
		Account a = accounts.get(f[1]);
		if (f[0].equals("holder")) {
			a.holders.put(Integer.parseInt(f[2]), f[3]);
		} else if (f[0].equals("cash")) {
			a.cash.put(Integer.parseInt(f[2]), money(new BigDecimal(f[3])));
		} else if (f[0].equals("bank")) {
			Bank b = new Bank();
			b.currency = Integer.parseInt(f[2]);
			b.code = f[3];
			b.name = f[4];
			b.account = f[5];
			b.balance = money(new BigDecimal(f[6]));
			a.banks.add(b);
		} else if (f[0].equals("ledger")) {
			Ledger l = new Ledger();
			l.account = f[2];
			l.name = f[3];
			l.currency = Integer.parseInt(f[4]);
			l.balance = money(new BigDecimal(f[5]));
			a.ledgers.add(l);
		} else if (f[0].equals("credit")) {
			a.creditLimit = new BigDecimal(f[2]);
			a.creditRate = new BigDecimal(f[3]);
			a.linked = f[4];
		} else if (f[0].equals("fund")) {
			a.ofAccount = f[2];
			a.ofCompanies.addAll(Arrays.asList(f).subList(3, f.length));
		} else if (f[0].equals("personal")) {
			a.personal.put(Integer.parseInt(f[2]), f[3]);
		}
	}

	private void loadHolding(String[] f) {
		Account a = accounts.get(f[1]);
		if (f[0].equals("stock")) {
			Holding h = new Holding();
			h.stock = findStock(Integer.parseInt(f[2]), f[3]);
			h.qty = Long.parseLong(f[4]);
			h.cost = new BigDecimal(f[5]);
			a.holdings.add(h);
		} else if (f[0].equals("fund")) {
			FundHolding h = new FundHolding();
			h.fund = findFund(f[2]);
			h.shares = new BigDecimal(f[3]);
			h.cost = new BigDecimal(f[4]);
			a.funds.add(h);
		}
	}

	/** Past deals and bank transfers, with their dates, for the history queries. */
	private void loadHistory(String[] f) {
		Account a = accounts.get(f[1]);
		if (f[0].equals("deal")) {
			Order o = new Order();
			o.no = ++serial;
			o.stock = findStock(Integer.parseInt(f[4]), f[5]);
			o.bsType = Integer.parseInt(f[6]);
			o.price = new BigDecimal(f[7]);
			o.qty = Long.parseLong(f[8]);
			o.date = f[2];
			o.time = f[3];
			o.holder = nz(a.holders.get(o.stock.market));
			a.orders.add(o);
			fill(a, o, o.price, o.date, o.time, false);
		} else if (f[0].equals("transfer")) {
			Transfer t = new Transfer();
			t.no = ++serial;
			t.date = f[2];
			t.time = f[3];
			t.currency = Integer.parseInt(f[4]);
			t.bank = findBank(a, f[5], t.currency);
			t.direction = Integer.parseInt(f[6]);
			t.amount = money(new BigDecimal(f[7]));
			a.transfers.add(t);
			flow(a, t.currency, t.direction == 1 ? t.amount : t.amount.negate(), null, t.date, t.time,
					t.direction == 1 ? "银行转证券" : "证券转银行", "");
		}
	}

	// ---------------------------------------------------------------- look-ups and sums

	public static String today() {
		return LocalDate.now().format(DATE);
	}

	static String now() {
		return LocalTime.now().format(TIME);
	}

	static String nz(String s) {
		return s == null ? "" : s;
	}

	static BigDecimal money(BigDecimal v) {
		return v.setScale(2, RoundingMode.HALF_UP);
	}

	public static String currencyName(int currency) {
		switch (currency) {
		case 1:
			return "人民币";
		case 2:
			return "美元";
		case 4:
			return "港币";
		default:
			return "";
		}
	}

	public Account login(String id, String password) throws Refusal {
		Account a = accounts.get(id);
		if (a == null || !a.password.equals(password)) {
			throw new Refusal("资金账号或密码错误");
		}
		return a;
	}

	public Account findByPhone(String phone) {
		for (Account a : accounts.values()) {
			if (a.phone.equals(phone)) {
				return a;
			}
		}
		return null;
	}

	public Stock findStock(int market, String code) {
		Stock any = null;
		for (Stock s : stocks) {
			if (s.code.equals(code)) {
				if (s.market == market) {
					return s;
				}
				any = any == null ? s : any;
			}
		}
		return any;
	}

	public Stock stock(int market, String code) throws Refusal {
		Stock s = findStock(market, code);
		if (s == null) {
			throw new Refusal("证券代码不存在：" + code);
		}
		return s;
	}

	Product product(String code) {
		for (Product p : products) {
			if (p.code.equals(code)) {
				return p;
			}
		}
		return null;
	}

	Fund findFund(String code) {
		for (Fund f : fundList) {
			if (f.code.equals(code)) {
				return f;
			}
		}
		return null;
	}

	public Ipo findIpo(String code) throws Refusal {
		for (Ipo ipo : ipos) {
			if (ipo.stock.code.equals(code)) {
				return ipo;
			}
		}
		throw new Refusal("新股代码不存在：" + code);
	}

	public Bank findBank(Account a, String code, int currency) {
		for (Bank b : a.banks) {
			if ((b.code.equals(code) || b.name.equals(code)) && (currency == 0 || b.currency == currency)) {
				return b;
			}
		}
		return null;
	}

	Holding holding(Account a, Stock s) {
		for (Holding h : a.holdings) {
			if (h.stock == s) {
				return h;
			}
		}
		return null;
	}

	public Order order(Account a, String no) throws Refusal {
		for (Order o : a.orders) {
			if (String.valueOf(o.no).equals(no.trim())) {
				return o;
			}
		}
		throw new Refusal("委托编号不存在：" + no);
	}

	static boolean isBuy(int bsType) {
		return bsType == 1 || bsType == 48 || bsType == 50 || bsType == 186 || bsType == 39;
	}

	/** Buys paid in cash of the account's own (39: an exercise pays like a buy). */
	static boolean paysCash(int bsType) {
		return bsType == 1 || bsType == 50 || bsType == 186 || bsType == 39;
	}

	/** Sells of shares held (64 put-back and 9 conversion give up the securities held, as a sell does). */
	static boolean sellsHolding(int bsType) {
		return bsType == 2 || bsType == 51 || bsType == 187 || bsType == 64 || bsType == 9;
	}

	public static BigDecimal amount(BigDecimal price, long qty) {
		return money(price.multiply(BigDecimal.valueOf(qty)));
	}

	/** Commission 0.03% (at least 5) on every deal; stamp duty 0.1% on A and B sells and HK deals both ways. */
	public static BigDecimal commission(BigDecimal amount) {
		return money(amount.multiply(FEE_RATE).max(FEE_MIN));
	}

	public static BigDecimal stampDuty(Stock s, boolean buy, BigDecimal amount) {
		boolean hk = s.market == 9;
		return (hk || !buy) && s.market < 32 ? money(amount.multiply(STAMP_RATE)) : BigDecimal.ZERO.setScale(2);
	}

	static BigDecimal fee(Stock s, boolean buy, BigDecimal amount) {
		return commission(amount).add(stampDuty(s, buy, amount));
	}

	public BigDecimal balance(Account a, int currency) {
		BigDecimal b = a.cash.get(currency);
		return b == null ? BigDecimal.ZERO.setScale(2) : b;
	}

	/** Cash held back by open buy orders. */
	public BigDecimal frozen(Account a, int currency) {
		BigDecimal sum = BigDecimal.ZERO.setScale(2);
		for (Order o : a.orders) {
			if (o.status == OPEN && paysCash(o.bsType) && o.stock.currency == currency) {
				BigDecimal amount = amount(o.price == null ? o.stock.last : o.price, o.qty - o.dealQty);
				sum = sum.add(amount).add(fee(o.stock, true, amount));
			}
		}
		return sum;
	}

	public BigDecimal available(Account a, int currency) {
		return balance(a, currency).subtract(frozen(a, currency));
	}

	/** Shares that may be sold: the holding less open sell orders. */
	public long availableShares(Account a, Stock s) {
		Holding h = holding(a, s);
		long qty = h == null ? 0 : h.qty;
		for (Order o : a.orders) {
			if (o.status == OPEN && sellsHolding(o.bsType) && o.stock == s) {
				qty -= o.qty - o.dealQty;
			}
		}
		return qty;
	}

	public BigDecimal marketValue(Account a, int currency) {
		BigDecimal sum = BigDecimal.ZERO.setScale(2);
		for (Holding h : a.holdings) {
			if (h.stock.currency == currency) {
				sum = sum.add(amount(h.stock.last, h.qty));
			}
		}
		return sum;
	}

	/** The currencies the account has cash or banks in. */
	public List<Integer> currencies(Account a) {
		List<Integer> list = new ArrayList<Integer>(a.cash.keySet());
		for (Bank b : a.banks) {
			if (!list.contains(b.currency)) {
				list.add(b.currency);
			}
		}
		return list;
	}

	private void flow(Account a, int currency, BigDecimal amount, BigDecimal balance, String date, String time,
			String what, String code) {
		Flow f = new Flow();
		f.currency = currency;
		f.amount = amount;
		f.balance = balance;
		f.date = date;
		f.time = time;
		f.what = what;
		f.code = code;
		a.flows.add(f);
	}

	/** Changes the cash of a currency and records the movement. */
	private void move(Account a, int currency, BigDecimal amount, String what, String code) {
		BigDecimal b = balance(a, currency).add(amount);
		a.cash.put(currency, b);
		flow(a, currency, amount, b, today(), now(), what, code);
	}

	// ---------------------------------------------------------------- orders

	/**
	 * Places an order of a client type code: 1 buy, 2 sell, 186/187 collateral buy/sell, 48
	 * financing buy, 49 short sell, 50 buy to return shares, 51 sell to repay a debt (contractNo,
	 * if given, first), 39 exercise (paid as a buy), 64 put-back and 9 conversion (given up as a sell).
	 * A null or non-positive price is a market order.
	 */
	public Order place(Account a, Stock s, int bsType, BigDecimal price, long qty, String contractNo)
			throws Refusal {
		boolean buy = isBuy(bsType);
		if (!buy && !sellsHolding(bsType) && bsType != 49) {
			throw new Refusal("不支持的买卖类别：" + bsType);
		}
		if ((bsType >= 48 && bsType <= 51 || bsType > 185) && !a.isMargin()) {
			throw new Refusal("非信用账户不能做融资融券交易");
		}
		if (qty <= 0) {
			throw new Refusal("委托数量不正确");
		}
		if (price != null && price.signum() <= 0) {
			price = null;
		}
		if (!a.holders.containsKey(s.market)) {
			throw new Refusal("没有该市场的股东账号");
		}
		if (price != null && hasLimits(s) && (price.compareTo(upLimit(s)) > 0 || price.compareTo(downLimit(s)) < 0)) {
			throw new Refusal("委托价格超出涨跌停范围");
		}
		if (buy && qty % s.lot != 0) {
			throw new Refusal("买入数量必须是每手股数(" + s.lot + ")的整数倍");
		}
		BigDecimal amount = amount(price == null ? s.last : price, qty);
		if (paysCash(bsType) && amount.add(fee(s, true, amount)).compareTo(available(a, s.currency)) > 0) {
			throw new Refusal("可用资金不足");
		}
		if ((bsType == 48 || bsType == 49) && amount.compareTo(creditAvailable(a)) > 0) {
			throw new Refusal("信用额度不足");
		}
		if (sellsHolding(bsType) && qty > availableShares(a, s)) {
			throw new Refusal("可用股份不足");
		}
		Order o = new Order();
		o.no = ++serial;
		o.stock = s;
		o.bsType = bsType;
		o.price = price;
		o.qty = qty;
		o.date = today();
		o.time = now();
		o.holder = a.holders.get(s.market);
		o.contractNo = nz(contractNo);
		a.orders.add(o);
		tryFill(a, o);
		return o;
	}

	/** Fills the open order at the last price when it is a market order or at or through it. */
	private void tryFill(Account a, Order o) {
		BigDecimal last = o.stock.last;
		boolean buy = isBuy(o.bsType);
		if (o.price == null || (buy ? o.price.compareTo(last) >= 0 : o.price.compareTo(last) <= 0)) {
			fill(a, o, last, today(), now(), true);
		}
	}

	/** Fills the rest of the order; live fills move cash, holdings and debts. */
	private void fill(Account a, Order o, BigDecimal price, String date, String time, boolean live) {
		long qty = o.qty - o.dealQty;
		boolean buy = isBuy(o.bsType);
		Deal d = new Deal();
		d.no = ++serial;
		d.order = o;
		d.qty = qty;
		d.price = price;
		d.amount = amount(price, qty);
		d.fee = fee(o.stock, buy, d.amount);
		d.date = date;
		d.time = time;
		a.deals.add(d);
		o.dealQty = o.qty;
		o.dealPrice = price;
		o.status = FILLED;
		String what = buy ? "证券买入" : "证券卖出";
		if (!live) {
			flow(a, o.stock.currency, buy ? d.amount.add(d.fee).negate() : d.amount.subtract(d.fee), null, date, time,
					what, o.stock.code);
			return;
		}
		switch (o.bsType) {
		case 48:
			addHolding(a, o.stock, qty, d.amount.add(d.fee));
			newContract(a, 1, o.stock, qty, d.amount.add(d.fee));
			break;
		case 49:
			newContract(a, 2, o.stock, qty, d.amount);
			move(a, o.stock.currency, d.amount.subtract(d.fee), "融券卖出", o.stock.code);
			break;
		case 50:
			move(a, o.stock.currency, d.amount.add(d.fee).negate(), what, o.stock.code);
			long rest = returnShares(a, o.stock, qty);
			addHolding(a, o.stock, rest, amount(price, rest));
			break;
		case 51:
			removeHolding(a, o.stock, qty);
			BigDecimal left = repay(a, d.amount.subtract(d.fee), o.contractNo);
			move(a, o.stock.currency, left, "卖券还款", o.stock.code);
			break;
		default:
			if (buy) {
				move(a, o.stock.currency, d.amount.add(d.fee).negate(), what, o.stock.code);
				addHolding(a, o.stock, qty, d.amount.add(d.fee));
			} else {
				removeHolding(a, o.stock, qty);
				move(a, o.stock.currency, d.amount.subtract(d.fee), what, o.stock.code);
			}
		}
	}

	private void addHolding(Account a, Stock s, long qty, BigDecimal paid) {
		if (qty <= 0) {
			return;
		}
		Holding h = holding(a, s);
		if (h == null) {
			h = new Holding();
			h.stock = s;
			h.cost = BigDecimal.ZERO;
			a.holdings.add(h);
		}
		BigDecimal total = h.cost.multiply(BigDecimal.valueOf(h.qty)).add(paid);
		h.qty += qty;
		h.cost = total.divide(BigDecimal.valueOf(h.qty), 3, RoundingMode.HALF_UP);
	}

	private void removeHolding(Account a, Stock s, long qty) {
		Holding h = holding(a, s);
		h.qty -= qty;
		if (h.qty <= 0) {
			a.holdings.remove(h);
		}
	}

	public void cancel(Account a, Order o) throws Refusal {
		if (o.status != OPEN) {
			throw new Refusal("该委托已" + (o.status == FILLED ? "成交" : "撤销") + "，不能撤单");
		}
		o.status = CANCELLED;
	}

	/** Gives the open order a new price and quantity; it may then fill. */
	public void modify(Account a, Order o, BigDecimal price, long qty) throws Refusal {
		if (o.status != OPEN) {
			throw new Refusal("该委托已" + (o.status == FILLED ? "成交" : "撤销") + "，不能改单");
		}
		if (qty <= 0) {
			throw new Refusal("委托数量不正确");
		}
		if (price != null && price.signum() <= 0) {
			price = null;
		}
		o.status = CANCELLED;
		try {
			BigDecimal amount = amount(price == null ? o.stock.last : price, qty);
			if (paysCash(o.bsType) && amount.add(fee(o.stock, true, amount)).compareTo(available(a, o.stock.currency)) > 0) {
				throw new Refusal("可用资金不足");
			}
			if (sellsHolding(o.bsType) && qty > availableShares(a, o.stock)) {
				throw new Refusal("可用股份不足");
			}
		} finally {
			o.status = OPEN;
		}
		o.price = price;
		o.qty = qty;
		tryFill(a, o);
	}

	/** The most that may be ordered at the price: cash, credit or shares decide by type. */
	public long maxQuantity(Account a, Stock s, int bsType, BigDecimal price) {
		if (price == null || price.signum() <= 0) {
			price = s.last;
		}
		if (sellsHolding(bsType)) {
			return availableShares(a, s);
		}
		BigDecimal money = paysCash(bsType) ? available(a, s.currency) : a.isMargin() ? creditAvailable(a) : BigDecimal.ZERO;
		BigDecimal perShare = price.multiply(BigDecimal.ONE.add(FEE_RATE).add(STAMP_RATE));
		long qty = money.signum() <= 0 ? 0 : money.divide(perShare, 0, RoundingMode.DOWN).longValue();
		qty -= qty % s.lot;
		while (qty > 0 && paysCash(bsType) && amount(price, qty).add(fee(s, true, amount(price, qty))).compareTo(money) > 0) {
			qty -= s.lot;
		}
		return qty;
	}

	public static boolean hasLimits(Stock s) {
		return s.market <= 4 || s.market == 12 || s.market == 128;
	}

	public static BigDecimal upLimit(Stock s) {
		return s.prevClose.multiply(new BigDecimal("1.1")).setScale(s.prevClose.scale(), RoundingMode.HALF_UP);
	}

	public static BigDecimal downLimit(Stock s) {
		return s.prevClose.multiply(new BigDecimal("0.9")).setScale(s.prevClose.scale(), RoundingMode.HALF_UP);
	}

	/** One price step: HK spreads by price, else a cent (a tenth of one for B shares). */
	public static BigDecimal tick(Stock s) {
		if (s.market == 9) {
			return new BigDecimal(s.last.compareTo(BigDecimal.TEN) < 0 ? "0.01" : s.last.compareTo(new BigDecimal("100")) < 0 ? "0.05" : "0.1");
		}
		return new BigDecimal(s.market == 3 || s.market == 4 ? "0.001" : "0.01");
	}

	// ---------------------------------------------------------------- bank transfers

	/** direction 1 bank to broker, 0 broker to bank; the fund password, when given, is checked. */
	public Transfer bankTransfer(Account a, Bank b, BigDecimal amount, int direction, String fundPassword)
			throws Refusal {
		checkFundPassword(a, fundPassword);
		amount = money(amount);
		if (amount.signum() <= 0) {
			throw new Refusal("转账金额不正确");
		}
		if (direction == 1 && amount.compareTo(b.balance) > 0) {
			throw new Refusal("银行余额不足");
		}
		if (direction != 1 && amount.compareTo(available(a, b.currency)) > 0) {
			throw new Refusal("可取资金不足");
		}
		Transfer t = new Transfer();
		t.no = ++serial;
		t.bank = b;
		t.currency = b.currency;
		t.direction = direction == 1 ? 1 : 2;
		t.amount = amount;
		t.date = today();
		t.time = now();
		a.transfers.add(t);
		b.balance = b.balance.add(direction == 1 ? amount.negate() : amount);
		move(a, b.currency, direction == 1 ? amount : amount.negate(), direction == 1 ? "银行转证券" : "证券转银行", "");
		return t;
	}

	/**
	 * Moves cash from one ledger of a currency to another (the account's own number names its 交易台账);
	 * returns the serials of the two movements, out and in.
	 */
	public int[] moveBetweenLedgers(Account a, String from, String to, int currency, BigDecimal amount, String fundPassword)
			throws Refusal {
		checkFundPassword(a, fundPassword);
		amount = money(amount);
		if (amount.signum() <= 0) {
			throw new Refusal("转账金额不正确");
		}
		if (from.equals(to)) {
			throw new Refusal("转出和转入台账相同");
		}
		Ledger out = ledger(a, from, currency), in = ledger(a, to, currency);
		if (amount.compareTo(out == null ? available(a, currency) : out.balance) > 0) {
			throw new Refusal("转出台账可用资金不足");
		}
		if (out == null) {
			move(a, currency, amount.negate(), "台账转出", "");
		} else {
			out.balance = out.balance.subtract(amount);
		}
		if (in == null) {
			move(a, currency, amount, "台账转入", "");
		} else {
			in.balance = in.balance.add(amount);
		}
		return new int[] { ++serial, ++serial };
	}

	/** Moves all the cash of the currency's 转账台账 into the 交易台账; returns the sum. */
	public BigDecimal collect(Account a, int currency, String fundPassword) throws Refusal {
		checkFundPassword(a, fundPassword);
		BigDecimal sum = BigDecimal.ZERO.setScale(2);
		for (Ledger l : a.ledgers) {
			if (l.currency == currency) {
				sum = sum.add(l.balance);
			}
		}
		if (sum.signum() <= 0) {
			throw new Refusal("转账台账中没有可归集的资金");
		}
		for (Ledger l : a.ledgers) {
			if (l.currency == currency) {
				l.balance = BigDecimal.ZERO.setScale(2);
			}
		}
		move(a, currency, sum, "资金归集", "");
		return sum;
	}

	/** The 转账台账 of that number and currency; null for the 交易台账, the account's own number. */
	private Ledger ledger(Account a, String id, int currency) throws Refusal {
		if (id.equals(a.id) && currencies(a).contains(currency)) {
			return null;
		}
		for (Ledger l : a.ledgers) {
			if (l.account.equals(id) && l.currency == currency) {
				return l;
			}
		}
		throw new Refusal("没有该币种的资金台账：" + id);
	}

	private static void checkFundPassword(Account a, String fundPassword) throws Refusal {
		if (fundPassword.length() > 0 && !fundPassword.equals(a.tradePassword)) {
			throw new Refusal("资金密码错误");
		}
	}

	// ---------------------------------------------------------------- IPO

	public static boolean isOpen(Ipo ipo) {
		String day = today();
		return day.compareTo(ipo.firstDay) >= 0 && day.compareTo(ipo.lastDay) <= 0;
	}

	/** Money a subscription takes: the price with charges, plus the handling fee. */
	public static BigDecimal ipoAmount(Ipo ipo, long qty) {
		return money(ipo.price.multiply(IPO_CHARGE).multiply(BigDecimal.valueOf(qty)));
	}

	/** type 1 pays all in cash; type 2 pays the share the ratio does not finance. */
	public Subscription subscribe(Account a, Ipo ipo, int type, long qty, BigDecimal ratio, String deposit,
			Subscription replaced) throws Refusal {
		if (!isOpen(ipo) || replaced != null && (replaced.cancelled || replaced.ipo != ipo)) {
			throw new Refusal(isOpen(ipo) ? "该申购不能改单" : "不在申购期内");
		}
		if (qty <= 0 || qty % ipo.stock.lot != 0 || qty > ipo.maxQty) {
			throw new Refusal("申购数量必须是每手股数(" + ipo.stock.lot + ")的整数倍，且不超过" + ipo.maxQty);
		}
		if (type == 2 && ratio.signum() <= 0) {
			ratio = ipo.financeRatio;
		}
		BigDecimal amount = ipoAmount(ipo, qty);
		BigDecimal finance = type == 2 ? money(amount.multiply(ratio)) : BigDecimal.ZERO.setScale(2);
		BigDecimal paid = amount.subtract(finance).add(ipo.fee);
		BigDecimal refund = replaced == null ? BigDecimal.ZERO : replaced.paid;
		if (paid.compareTo(available(a, ipo.stock.currency).add(refund)) > 0) {
			throw new Refusal("可用资金不足");
		}
		Subscription sub = replaced;
		if (sub == null) {
			sub = new Subscription();
			sub.no = ++serial;
			sub.ipo = ipo;
			sub.firstNumber = 10000001L + serial * 1000L;
			a.subscriptions.add(sub);
		} else {
			move(a, ipo.stock.currency, refund, "新股申购改单退款", ipo.stock.code);
		}
		sub.type = type;
		sub.qty = qty;
		sub.amount = amount;
		sub.finance = finance;
		sub.ratio = type == 2 ? ratio : BigDecimal.ZERO;
		sub.fee = ipo.fee;
		sub.paid = paid;
		sub.deposit = deposit;
		sub.date = today();
		sub.time = now();
		move(a, ipo.stock.currency, paid.negate(), "新股申购", ipo.stock.code);
		return sub;
	}

	public Subscription subscription(Account a, String no) throws Refusal {
		for (Subscription s : a.subscriptions) {
			if (String.valueOf(s.no).equals(no.trim())) {
				return s;
			}
		}
		throw new Refusal("合同序号不存在：" + no);
	}

	public void cancelSubscription(Account a, Subscription sub) throws Refusal {
		if (sub.cancelled || !isOpen(sub.ipo)) {
			throw new Refusal("该申购不能撤单");
		}
		sub.cancelled = true;
		move(a, sub.ipo.stock.currency, sub.paid, "新股申购撤单", sub.ipo.stock.code);
	}

	/** Shares won: the ratio of the lots, once the subscription period is over. */
	public static long won(Subscription sub) {
		if (sub.cancelled || today().compareTo(sub.ipo.lastDay) <= 0) {
			return 0;
		}
		long lots = sub.qty / sub.ipo.stock.lot;
		return BigDecimal.valueOf(lots).multiply(sub.ipo.winRate).setScale(0, RoundingMode.DOWN).longValue()
				* sub.ipo.stock.lot;
	}

	// ---------------------------------------------------------------- margin

	private Contract newContract(Account a, int kind, Stock s, long qty, BigDecimal amount) {
		Contract c = new Contract();
		c.no = ++serial;
		c.kind = kind;
		c.stock = s;
		c.qty = qty;
		c.qtyLeft = kind == 2 ? qty : 0;
		c.amount = amount;
		c.amountLeft = kind == 1 ? amount : BigDecimal.ZERO.setScale(2);
		c.date = today();
		a.contracts.add(c);
		return c;
	}

	public static boolean isClosed(Contract c) {
		return c.kind == 1 ? c.amountLeft.signum() <= 0 : c.qtyLeft <= 0;
	}

	/** Interest on what is still owed: the yearly rate over 360 days, a day at least. */
	public BigDecimal interest(Account a, Contract c) {
		long days = Math.max(1, ChronoUnit.DAYS.between(LocalDate.parse(c.date, DATE), LocalDate.now()));
		BigDecimal owed = c.kind == 1 ? c.amountLeft : amount(c.stock.last, c.qtyLeft);
		return money(owed.multiply(a.creditRate).multiply(BigDecimal.valueOf(days)).divide(new BigDecimal("360"), 6,
				RoundingMode.HALF_UP));
	}

	public BigDecimal debt(Account a) {
		BigDecimal sum = BigDecimal.ZERO.setScale(2);
		for (Contract c : a.contracts) {
			sum = sum.add(c.kind == 1 ? c.amountLeft : amount(c.stock.last, c.qtyLeft));
		}
		return sum;
	}

	public BigDecimal totalInterest(Account a) {
		BigDecimal sum = BigDecimal.ZERO.setScale(2);
		for (Contract c : a.contracts) {
			if (!isClosed(c)) {
				sum = sum.add(interest(a, c));
			}
		}
		return sum;
	}

	public BigDecimal creditAvailable(Account a) {
		return a.isMargin() ? a.creditLimit.subtract(debt(a)).max(BigDecimal.ZERO) : BigDecimal.ZERO;
	}

	public long sharesOwed(Account a, Stock s) {
		long qty = 0;
		for (Contract c : a.contracts) {
			if (c.kind == 2 && c.stock == s) {
				qty += c.qtyLeft;
			}
		}
		return qty;
	}

	/** Pays financing debts, the named contract first, then the oldest; returns what is left. */
	private BigDecimal repay(Account a, BigDecimal money, String contractNo) {
		List<Contract> order = new ArrayList<Contract>();
		for (Contract c : a.contracts) {
			if (c.kind == 1 && String.valueOf(c.no).equals(contractNo)) {
				order.add(c);
			}
		}
		for (Contract c : a.contracts) {
			if (c.kind == 1 && !order.contains(c)) {
				order.add(c);
			}
		}
		for (Contract c : order) {
			BigDecimal part = money.min(c.amountLeft);
			c.amountLeft = c.amountLeft.subtract(part);
			money = money.subtract(part);
		}
		return money;
	}

	/** Returns borrowed shares, the oldest debt first; gives back the shares left over. */
	private long returnShares(Account a, Stock s, long qty) {
		for (Contract c : a.contracts) {
			if (c.kind == 2 && c.stock == s) {
				long part = Math.min(qty, c.qtyLeft);
				c.qtyLeft -= part;
				qty -= part;
			}
		}
		return qty;
	}

	/** Repays cash debts from the account's cash: the whole amount, or one contract's rest. */
	public BigDecimal repayCash(Account a, BigDecimal amount, String contractNo) throws Refusal {
		if (!a.isMargin()) {
			throw new Refusal("非信用账户");
		}
		if (amount == null) {
			amount = BigDecimal.ZERO;
			for (Contract c : a.contracts) {
				if (c.kind == 1 && String.valueOf(c.no).equals(contractNo)) {
					amount = c.amountLeft;
				}
			}
		}
		amount = money(amount).min(debtCash(a));
		if (amount.signum() <= 0) {
			throw new Refusal("没有需要归还的融资负债");
		}
		if (amount.compareTo(available(a, 1)) > 0) {
			throw new Refusal("可用资金不足");
		}
		BigDecimal left = repay(a, amount, contractNo);
		move(a, 1, amount.subtract(left).negate(), "直接还款", "");
		return amount.subtract(left);
	}

	private BigDecimal debtCash(Account a) {
		BigDecimal sum = BigDecimal.ZERO;
		for (Contract c : a.contracts) {
			if (c.kind == 1) {
				sum = sum.add(c.amountLeft);
			}
		}
		return sum;
	}

	/** A new number for a request that makes no record of its own. */
	public int serial() {
		return ++serial;
	}

	/** Returns borrowed shares out of the holding. */
	public void returnHeldShares(Account a, Stock s, long qty) throws Refusal {
		if (qty <= 0 || qty > sharesOwed(a, s)) {
			throw new Refusal("还券数量不正确，应还 " + sharesOwed(a, s));
		}
		if (qty > availableShares(a, s)) {
			throw new Refusal("可用股份不足");
		}
		removeHolding(a, s, qty);
		returnShares(a, s, qty);
	}

	/** Moves shares between the margin account and its linked normal account: dir 0 in, else out. */
	public Transfer moveCollateral(Account a, Stock s, long qty, int dir) throws Refusal {
		Account normal = accounts.get(a.linked);
		if (!a.isMargin() || normal == null) {
			throw new Refusal("没有关联的普通账户");
		}
		Account from = dir == 2 ? normal : a, to = dir == 2 ? a : normal;	// 2 划入 the margin account, else 划出
		if (qty <= 0 || qty > availableShares(from, s)) {
			throw new Refusal("可划转数量不足");
		}
		Holding h = holding(from, s);
		BigDecimal cost = h.cost.multiply(BigDecimal.valueOf(qty));
		removeHolding(from, s, qty);
		addHolding(to, s, qty, cost);
		Transfer t = new Transfer();
		t.no = ++serial;
		t.stock = s;
		t.qty = qty;
		t.direction = dir == 2 ? 2 : 1;
		t.date = today();
		t.time = now();
		a.stockTransfers.add(t);
		return t;
	}

	// ---------------------------------------------------------------- funds

	public FundHolding fundHolding(Account a, Fund f) {
		for (FundHolding h : a.funds) {
			if (h.fund == f) {
				return h;
			}
		}
		return null;
	}

	public List<Fund> funds() {
		return fundList;
	}

	public String fundCompanyName(String company) {
		for (Fund f : fundList) {
			if (f.company.equals(company)) {
				return f.companyName;
			}
		}
		return "";
	}

	public Fund fund(String code) throws Refusal {
		Fund f = findFund(code);
		if (f == null) {
			throw new Refusal("基金代码不存在：" + code);
		}
		return f;
	}

	/** Converts shares of one fund into the other at both funds' net values. */
	public FundOrder convert(Account a, Fund from, Fund to, BigDecimal shares) throws Refusal {
		FundHolding h = holding(a, from, shares);
		if (!from.company.equals(to.company)) {
			throw new Refusal("只能转换为同一基金公司的基金");
		}
		BigDecimal value = shares.multiply(from.nav);
		BigDecimal got = value.divide(to.nav, 2, RoundingMode.DOWN);
		if (got.signum() <= 0) {
			throw new Refusal("转换份额太少");
		}
		takeShares(a, h, shares);
		addShares(a, to, got, value);
		return fundOrder(a, "基金转换", from, to, shares);
	}

	/** Adds shares of the fund, bought for value, to the account's holding of it. */
	private void addShares(Account a, Fund f, BigDecimal shares, BigDecimal value) {
		FundHolding h = fundHolding(a, f);
		if (h == null) {
			h = new FundHolding();
			h.fund = f;
			h.shares = BigDecimal.ZERO;
			h.cost = f.nav;
			a.funds.add(h);
		}
		h.cost = h.cost.multiply(h.shares).add(value).divide(h.shares.add(shares), 4, RoundingMode.HALF_UP);
		h.shares = h.shares.add(shares);
	}

	/** The holding of the fund that has these shares to give; refused where it hasn't. */
	private FundHolding holding(Account a, Fund f, BigDecimal shares) throws Refusal {
		FundHolding h = fundHolding(a, f);
		if (shares.signum() <= 0 || h == null || shares.compareTo(h.shares) > 0) {
			throw new Refusal("可用份额不足");
		}
		return h;
	}

	private void takeShares(Account a, FundHolding h, BigDecimal shares) {
		h.shares = h.shares.subtract(shares);
		if (h.shares.signum() == 0) {
			a.funds.remove(h);
		}
	}

	private FundOrder fundOrder(Account a, String kind, Fund fund, Fund target, BigDecimal shares) {
		FundOrder o = new FundOrder();
		o.no = ++serial;
		o.kind = kind;
		o.fund = fund;
		o.target = target;
		o.shares = shares;
		o.date = today();
		o.time = now();
		a.fundOrders.add(o);
		return o;
	}

	/** Opens the account's OF account at a fund company (the account number is made at the first). */
	public String openFundAccount(Account a, String company) throws Refusal {
		if (company.length() == 0) {
			throw new Refusal("请选择基金公司");
		}
		if (a.ofCompanies.contains(company)) {
			throw new Refusal("已在该基金公司开户");
		}
		if (a.ofAccount.length() == 0) {
			a.ofAccount = "OF" + a.id;
		}
		a.ofCompanies.add(company);
		return a.ofAccount;
	}

	/** 申购: buys shares of the fund for this much CNY at its net value. */
	public FundOrder subscribe(Account a, Fund f, BigDecimal amount) throws Refusal {
		if (!a.ofCompanies.contains(f.company)) {
			throw new Refusal("请先在" + f.companyName + "开立基金账户");
		}
		if (amount.signum() <= 0 || amount.compareTo(available(a, 1)) > 0) {
			throw new Refusal("可用资金不足");
		}
		BigDecimal got = amount.divide(f.nav, 2, RoundingMode.DOWN);
		addShares(a, f, got, amount);
		move(a, 1, amount.negate(), "基金申购", f.code);
		return fundOrder(a, "申购", f, null, got);
	}

	/** 赎回: sells these shares of the fund at its net value into CNY. */
	public FundOrder redeem(Account a, Fund f, BigDecimal shares) throws Refusal {
		takeShares(a, holding(a, f, shares), shares);
		move(a, 1, money(shares.multiply(f.nav)), "基金赎回", f.code);
		return fundOrder(a, "赎回", f, null, shares);
	}

	/** Sets the bonus choice (BONUS) of a fund held. */
	public FundHolding setBonus(Account a, Fund f, int choice) throws Refusal {
		FundHolding h = fundHolding(a, f);
		if (h == null) {
			throw new Refusal("未持有该基金");
		}
		if (choice < 0 || choice >= BONUS.length) {
			throw new Refusal("分红方式不正确");
		}
		h.bonus = BONUS[choice];
		return h;
	}
}
