/*
 * Shows a repayment calendar for the investments passed in through the launching Intent. It marks
 * repayment days for products that are earning or published, and shows two sums: the estimated
 * revenue due in the displayed month and the revenue due across all investments. A ViewPager pages
 * through months using three recycled CalendarCards. Each page change works out the slide
 * direction and tells the matching card to slide. Each card reports its month back through
 * changeDate, which refreshes the month label and the month's interest.
 */
package com.lanrevik.bail.activity.asset;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanrevik.bail.BaseActivity;
import com.lanrevik.bail.R;
import com.lanrevik.bail.constant.ProductStatusType;
import com.lanrevik.bail.orm.InvestDto;
import com.lanrevik.bail.utils.DateUtil;
import com.lanrevik.bail.utils.GroupChooseView;
import com.lanrevik.bail.utils.StringHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.maxwin.view.CalendarCard;
import me.maxwin.view.CalendarViewAdapter;
import me.maxwin.view.CustomDate;

import net.hydromatic.linq4j.Linq4j;
import net.hydromatic.linq4j.function.DoubleFunction1;

public class RepaymentCalendarActivity extends BaseActivity implements View.OnClickListener,
        CalendarCard.OnCellClickListener {
    private ViewPager mViewPager;
    private ImageButton preImgBtn, nextImgBtn, closeImgBtn;
    private TextView yearText, monthText;
    private CalendarViewAdapter<CalendarCard> adapter;
    private CalendarCard[] mShowViews;
    private GroupChooseView bannerChooseView;

    TextView tv_currentMonthInterest, tv_totalInterest;

    ArrayList<InvestDto> investsCalendar = new ArrayList<>();

    int currPage = 0;

    private Intent intent;

    {
        // Runs at construction, so the layout and name are set before any lifecycle method runs.
        activity_LayoutId = R.layout.activity_repaymentcalendar;
        activity_name = this.getClass().getName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cancelFullProgressView();
    }

    @Override
    protected void initView() {
        super.initView();

        setTitleText("清库日历");

        tv_currentMonthInterest = (TextView) findViewById(R.id.tv_monthduein);
        tv_totalInterest = (TextView) findViewById(R.id.tv_accumulateduein);

        mViewPager = (ViewPager) findViewById(R.id.vp_calendar);

        preImgBtn = (ImageButton) findViewById(R.id.btnPreMonth);
        nextImgBtn = (ImageButton) findViewById(R.id.btnNextMonth);
        yearText = (TextView) findViewById(R.id.tvCurrentYear);
        monthText = (TextView) findViewById(R.id.tvCurrentMonth);
        closeImgBtn = (ImageButton) findViewById(R.id.btnClose);

        preImgBtn.setOnClickListener(this);
        nextImgBtn.setOnClickListener(this);
        closeImgBtn.setOnClickListener(this);
        intent = getIntent();
        // The extra must be present: a null list would make size() below throw.
        investsCalendar = (ArrayList<InvestDto>) intent.getSerializableExtra("investsCalendar");
        // Cleared first so a repeated initView does not add the same days twice.
        payBackDays.clear();
        for (int i = 0; i < investsCalendar.size(); i++) {
            // Only products in these two statuses mark a calendar day, but the interest sums use
            // every investment whatever its status.
            if (investsCalendar.get(i).getProduct().getStatus() == ProductStatusType.EARNINGS.value()
                     || investsCalendar.get(i).getProduct().getStatus() == ProductStatusType.PUBLISHED.value()) {
                // repaymentTime is in seconds, so it is multiplied by 1000L to get the
                // milliseconds SimpleDateFormat expects, then formatted as a yyyy-MM-dd key.
                payBackDays.add(new SimpleDateFormat("yyyy-MM-dd").format(investsCalendar.get(i).getProduct().getRepaymentTime() * 1000L));
            }
        }
        Calendar noyDate = Calendar.getInstance();
        // Starts the month total on the current month before any card reports a date.
        calculateInterestByDate(noyDate);//当月收益

        // Three cards are enough because the pager reuses them: page position % 3 selects the
        // card.
        CalendarCard[] calendarCards = new CalendarCard[3];
        for (int i = 0; i < 3; i++) {
            calendarCards[i] = new CalendarCard(this, this);
        }
        adapter = new CalendarViewAdapter<>(calendarCards);
        setViewPager();
    }

    private void calculateInterestByDate(Calendar calendar) {
        // Month bounds come back in milliseconds and are divided by 1000 to match the second-based
        // repaymentTime. Both ends are inclusive.
        final Long firstDayInMonth = DateUtil.getMonthFirstDay(calendar) / 1000;
        final Long lastDayInMonth = DateUtil.getMonthLastDay(calendar) / 1000;
        double currentMonthInterest = Linq4j.asEnumerable(investsCalendar)//当月应收利息
                .sum(new DoubleFunction1<InvestDto>() {
                    @Override
                    public double apply(InvestDto invest) {
                        if (invest.getProduct().getRepaymentTime() >= firstDayInMonth && invest.getProduct().getRepaymentTime() <= lastDayInMonth) {
                            return invest.getEstimateRevenue();
                        }
                        return 0;
                    }
                });
        // The total ignores the month, so it comes out the same on every call.
        double totalInterest = Linq4j.asEnumerable(investsCalendar)//共计应收利息
                .sum(new DoubleFunction1<InvestDto>() {
                    @Override
                    public double apply(InvestDto invest) {
                        return invest.getEstimateRevenue();
                    }
                });

        tv_currentMonthInterest.setText(StringHelper.formatText(currentMonthInterest));
        tv_totalInterest.setText(StringHelper.formatText(totalInterest));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private List<String> payBackDays = new ArrayList<>();

    public List<String> getPayBackDays() {
        return payBackDays;
    }

    private void setViewPager() {
        mViewPager.setAdapter(adapter);
        // Starting far from zero lets the user page backward and forward. It must equal the
        // initial mCurrentIndex so the first swipe is measured correctly.
        mViewPager.setCurrentItem(498);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The direction must be measured first, because updateCalendarView reads
                // mDirection.
                measureDirection(position);
                updateCalendarView(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnClose:
                finish();
                break;
            case R.id.btnPreMonth:
                // Moving the pager by one page fires onPageSelected, so buttons and swipes take
                // the same path.
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
                break;
            case R.id.btnNextMonth:
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                break;
        }
    }

    /**
     * Last selected page, compared against the next selection to tell a forward swipe from a
     * backward one.
     */
    private int mCurrentIndex = 498;

    private SildeDirection mDirection = SildeDirection.NO_SILDE;

    enum SildeDirection {
        RIGHT, LEFT, NO_SILDE;
    }

    @Override
    public void clickDate(CustomDate date) {
        
    }

    @Override
    public void changeDate(CustomDate date) {
        monthText.setText(date.month + "月");
        Calendar changeDate = Calendar.getInstance();
        // CustomDate's month is treated as one-based. For month 3 the Calendar lands on index 3,
        // then steps back one month to index 2. Setting day 1 first stops rollover: day 31 with
        // index 3 would roll into the next month and step back to the wrong month.
        changeDate.set(date.year, date.month, date.day);
        changeDate.set(Calendar.DAY_OF_MONTH, 1);
        changeDate.add(Calendar.MONTH, -1);
        calculateInterestByDate(changeDate);
    }

    @Override
    public void changeYear(CustomDate date) {
        yearText.setText(date.year + "年");
    }

    private void measureDirection(int position) {
        // An unchanged position leaves the direction as it was; it is reset after each update
        // anyway.
        if (position > mCurrentIndex) {
            mDirection = SildeDirection.RIGHT;
        } else if (position < mCurrentIndex) {
            mDirection = SildeDirection.LEFT;
        }
        mCurrentIndex = position;
    }

    private void updateCalendarView(int position) {
        mShowViews = adapter.getAllItems();
        if (mDirection == SildeDirection.RIGHT) {
            // position % 3 picks the card that shows this page, matching the adapter's three
            // items.
            mShowViews[position % mShowViews.length].rightSlide();
        } else if (mDirection == SildeDirection.LEFT) {
            mShowViews[position % mShowViews.length].leftSlide();
        }
        // Reset so a later selection without movement triggers no slide.
        mDirection = SildeDirection.NO_SILDE;
    }

    private int getCurrPage(int position) {
        // Java's % can be negative, so negatives are shifted up: -1 % 6 is -1, which becomes 5.
        int flag = position % 6;
        if (flag < 0) {
            flag = 6 + flag;
        }
        return flag;
    }

}
