/*
 * Supplies the Korean-language table of user-interface text and settings for the calendar UI
 * through the standard ResourceBundle mechanism. ResourceBundle.getBundle loads this class for a
 * Korean locale. On the first lookup, ListResourceBundle calls getContents and indexes its
 * key/value rows, so keys missing here fall through to a parent bundle when one is set. Values are
 * not all strings: besides labels there are String arrays, int arrays, Integer mnemonics and
 * alignments, a Boolean, a FontUIResource and nested Object arrays describing popup menus. Callers
 * must therefore fetch each key with getObject or getStringArray and cast to the type stored here.
 * A few shared constants keep repeated labels and patterns the same across dialogs.
 */
package org.pelrarix.groupware.glow.calendar.ui.resources;

import java.awt.Font;
import java.util.ListResourceBundle;

import javax.swing.SwingConstants;
import javax.swing.plaf.FontUIResource;

import org.pelrarix.groupware.glow.calendar.ui.CalendarController;

/**
 * ResourceBundle.getBundle finds this class by the _ko suffix on the base name and creates it
 * through its implicit public no-argument constructor, so the class must stay public and keep such
 * a constructor. Lookup is by exact, case-sensitive key. A key spelled differently from the
 * caller's falls back to the parent bundle chain that getBundle sets up, or throws
 * MissingResourceException when no bundle in that chain has it.
 */
public class Resources_ko extends ListResourceBundle {
    /**
     * Shared confirm-button label used by rows for the calendar, categories, go-to-date,
     * Exchange-calendar, account, permission, subscription and preferences dialogs. Editing it
     * changes all of those buttons at once, so a dialog that needs different wording should get
     * its own literal instead of a change here.
     */
    private static final String OK = "확인";
    private static final String CANCEL = "취소";
    private static final String TIME_AM_PM = "hh:mm a";
    /**
     * Seven one-character day names in positional order starting with Sunday, the same order as
     * recur.dayOfWeek.list. pref.show.dayOfWeek instead starts with Monday, so the lists cannot be
     * swapped by index. This one array object backs both weekdaySelector.shortDaysOfWeek.list and
     * monthView.daysOfTheWeek, so both keys yield the same names in the same order.
     */
    private static final String[] SHORT_DAYS_OF_WEEK = {
        "일", "월", "화", "수", "목", "금", "토" };
    /**
     * Two int values stored unchanged under monthView.offDaysOfTheWeek. The value is a primitive
     * int array, not a String array, so it must be read with getObject and cast to int[]. Calling
     * getStringArray on that key throws ClassCastException.
     */
    private static final int[] OFF_DAYS_OF_WEEK = { 7, 1 };

    /**
     * Each row is a two-element {key, value} pair whose key must be a non-null String and whose
     * value must be non-null. Nulls inside a nested menu array are fine because they sit inside
     * the value. getString throws ClassCastException on rows whose value is not a String. Message
     * texts use two placeholder styles that need different formatters. The {0}@{2} patterns are
     * MessageFormat patterns that skip index 1, so callers pass at least three arguments: user,
     * anything, host gives user@host followed by the Korean text. mail.passwordDialog.message
     * instead uses %s for String.format.
     */
    private static final Object[][] contents = {
        { "Menubar.view.showTasks", "작업 표시" },
        { "Menubar.view.hideTasks", "작업 숨기기" },
        { "Toolbar.new.image", "새로 만들기" },
        { "Toolbar.print.image", "인쇄" },
        { "Toolbar.prior.image", "이전" },
        { "Toolbar.today.image", "오늘" },
        { "Toolbar.next.image", "다음" },
        { "Toolbar.dayview.image", "일별보기" },
        { "Toolbar.weekview.image", "주별보기" },
        { "Toolbar.monthview.image", "월별보기" },
        { "Toolbar.listview.image", "목록보기" },
        { "Toolbar.foldertree.image", "폴더트리" },
        { "Toolbar.folderlist.image", "폴더목록" },
        { "Toolbar.new.tooltip", "새로 만들기" },
        { "Toolbar.print.tooltip", "인쇄" },
        { "Toolbar.prior.tooltip.dayview", "이전 날" },
        { "Toolbar.prior.tooltip.weekview", "이전 주" },
        { "Toolbar.prior.tooltip.monthview", "이전 달" },
        { "Toolbar.today.tooltip", "오늘" },
        { "Toolbar.next.tooltip.dayview", "다음 날" },
        { "Toolbar.next.tooltip.weekview", "다음 주" },
        { "Toolbar.next.tooltip.monthview", "다음 달" },
        { "Toolbar.dayview.tooltip", "일별 보기 표시" },
        { "Toolbar.weekview.tooltip", "주별 보기 표시" },
        { "Toolbar.monthview.tooltip", "월별 보기 표시" },
        { "Toolbar.listview.tooltip", "목록 보기 표시" },
        { "Toolbar.folderlist.tooltip", "폴더 목록 보기 표시" },
        { "Toolbar.foldertree.tooltip", "폴더 트리 보기 표시" },

        { "FolderTree.root.name", "Glow" },
        { "FolderTree.calendar.name", "달력" },
        { "FolderTree.calendar.local", "로컬" },
        { "foldertree.node.image", "폴더트리노드아이콘" },

        { "newPopupMenu", new Object[] {
            new Object[] { "새 약속(&A)", CalendarController.A_NEW_EVENT },
            new Object[] { "새 종일 약속(&D)", CalendarController.A_NEW_ALL_DAY_EVENT },
            new Object[] { "새 작업(&T)", CalendarController.A_NEW_TODO },
            null,
            new Object[] { "새 로컬 달력(&L)...", CalendarController.A_NEW_LOCAL_CALENDAR },
            new Object[] { "새 원격 달력(&R)...", CalendarController.A_CONNECT_CALENDAR }
        } },

        { "calendar.host", "호스트:" },
        { "calendar.port", "포트:" },
        { "calendar.port.default", "80" },
        { "calendar.user", "사용자:" },
        { "calendar.password", "암호:" },
        { "calendar.email", "전자 메일:" },
        { "calendar.folder", "폴더" },
        { "calendar.defaultFolder", "기본값" },
        { "calendar.otherFolder", "기타" },
        { "calendar.connectingDialog.message", "{0}@{2} 달력에 연결 중" },
        { "calendar.passwordDialog.title", "달력 암호" },
        { "calendar.passwordDialog.message", "{0}@{2} 달력에 대한 암호를 입력하십시오." },
        { "calendar.errorConnectingDialog.title", "연결 오류" },
        { "calendar.errorConnectingDialog.message", "달력에 연결할 수 없습니다." },
        { "calendar.okButton.text", OK },
        { "calendar.cancelButton.text", CANCEL },
        { "calendar.defaultLocalName", "로컬 달력" },

        { "calendar.searchField.list", new String[] { "필드에 포함", "요약에 포함", "위치에 포함", "설명에 포함", "범주" } },
        { "calendar.findButton.text", "지금 찾기" },
        { "calendar.findButton.mnemonic", new Integer((int)'N'), },
        { "calendar.clearButton.text", "지우기" },
        { "calendar.clearButton.mnemonic", new Integer((int)'C'), },

        { "connect.dialog.title", "연결" },
        { "connecting.dialog.title", "연결 중" },

        { "application.error.title", "심각한 오류" },
        { "application.error.message", "Glow에 심각한 오류가 발생했습니다. 지금 종료됩니다." },

	{ "showDetailsButton.text", "자세한 정보 표시" },
        { "hideDetailsButton.text", "자세한 정보 숨기기" },

        { "mail.passwordDialog.message", "%s의 열쇠글을 입력하십시오" },
        { "mail.passwordDialog.password", "열쇠글" },

        { "eventController.allDay.text", "종일" },
        { "eventController.appointmentTab.text", "약속" },
        { "eventController.appointmentTab.mnemonic", new Integer((int)'A') },
        { "eventController.reminderTab.text", "알림" },
        { "eventController.reminderTab.mnemonic", new Integer((int)'R') },
        { "eventController.recurrenceTab.text", "반복" },
        { "eventController.recurrenceTab.mnemonic", new Integer((int)'E') },
        { "eventController.schedulingTab.text", "회의" },
        { "eventController.schedulingTab.mnemonic", new Integer((int)'M') },
        { "eventController.saveAndClose.text", "저장 후 닫기" },
        { "eventController.saveAndClose.mnemonic", new Integer((int)'S') },
        { "eventController.cancelButton.text", CANCEL },
        { "eventController.cancelButton.mnemonic", new Integer((int)'C') },
        { "eventController.timeFormat", TIME_AM_PM },
        { "eventController.monthFormat", "MMMM" },
        { "todoController.todoTab.text", "할 일" },
        { "todoController.todoTab.mnemonic", new Integer((int)'T') },
        { "todoController.reminderTab.text", "알림" },
        { "todoController.reminderTab.mnemonic", new Integer((int)'R') },
        { "todoController.recurrenceTab.text", "반복" },
        { "todoController.recurrenceTab.mnemonic", new Integer((int)'E') },
        { "todoController.schedulingTab.text", "회의" },
        { "todoController.schedulingTab.mnemonic", new Integer((int)'M') },
        { "todoController.saveAndClose.text", "저장 후 닫기" },
        { "todoController.saveAndClose.mnemonic", new Integer((int)'S') },
        { "todoController.cancelButton.text", CANCEL },
        { "todoController.cancelButton.mnemonic", new Integer((int)'C') },
        { "todoController.timeFormat", TIME_AM_PM },
        { "todoController.monthFormat", "MMMM" },

        { "appt.summary.text", "요약:" },
        { "appt.location.text", "위치:" },
        { "appt.dateTime.text", "날짜 및 시간" },
        { "appt.startTime.text", "시작 시간" },
        { "appt.endTime.text", "종료 시간" },
        { "appt.allDay.text", "종일 이벤트" },
        { "appt.markTime.text", "시간을 다음 형식으로 표시" },
        { "appt.categories.text", "범주" },

        { "todo.summary.text", "요약:" },
        { "todo.location.text", "위치:" },
        { "todo.date.text", "날짜 및 상태" },
        { "todo.startDate.text", "시작 날짜" },
        { "todo.dueDate.text", "기한 날짜" },
        { "todo.categories.text", "범주" },
        { "todo.status.text", "상태" },
        { "todo.priority.text", "우선 순위" },
        { "todo.complete.text", "% 완료" },
        { "todo.owner.text", "소유자" },
        { "todo.status.defaultStatus.list", new String[] {
            "취소됨", "미정", "확인함", "조치 필요", "완료", "처리 중", "초안",
            "최종" } },
        { "todo.priority.defaultPriority.list", new String[] {
            "낮음", "표준", "높음" } },

        { "categories.add.text", "추가" },
        { "categories.reset.text", "재설정" },
        { "categories.availCat.text", "사용 가능한 범주" },
        { "categories.defaultCategories.list", new String[] {
            "직장", "경쟁", "좋아하는 것", "선물", "목표", "휴일", "카드",
            "긴급 연락처", "아이디어", "국제", "주요 고객", "기타", "개인",
            "전화", "상태", "전략", "공급자", "시간 및 경비", "VIP", "대기" } },
        { "categories.okButton.text", OK },
        { "categories.cancelButton.text", CANCEL },

        { "recur.recurType.text", "반복 유형" },
        { "recur.recurRange.text", "반복 범위" },
        { "recur.start.text", "시작" },
        { "recur.noEndDate.text", "종료 날짜 지정하지 않음" },
        { "recur.endAfter.text", "다음 날짜 후 종료" },
        { "recur.endBy.text", "다음 날짜까지 종료" },
        { "recur.occur.text", "발생 횟수" },
        { "recur.noRecurrence.text", "반복 없음" },
        { "recur.simpleRecurrence.text", "단순 반복" },
        { "recur.every.text", "매" },
        { "recur.on.text", "위치에" },
        { "recur.onThe.text", "위치로" },
        { "recur.occurences.text", "발생 횟수" },
        { "recur.freq.list", new String[] { "일", "주", "월", "년" } },
        { "recur.endType.list", new String[] { "항상", "동안", "까지" } },
        { "recur.monthRecurTypes.list", new String[] {
            "일", "첫째", "둘째", "셋째", "넷째", "마지막" } },
        { "recur.dayOfWeek.list", new String[] {
            "일요일", "월요일", "화요일", "수요일", "목요일", "금요일", "토요일" } },
        { "recur.range.message", "반복 이벤트 중 이 변경 내용을 적용해야 하는 이벤트는 어느 것입니까?" },
        { "recur.range.list", new String[] { "취소", "이 인스턴스", "모든 인스턴스" } },

        { "reminder.action.list", new String[] {
            "사운드 재생", "전자 메일 보내기", "메시지 표시" } },
        { "reminder.freq.list", new String[] { "분", "시간", "일" } },
        { "reminder.when.timelist", new String[] {
            "약속이 시작되기 전",
            "약속이 종료되기 전",
            "약속이 시작된 후",
            "약속이 종료된 후"
        } },
        { "reminder.when.list", new String[] { "이전", "이후" } },
        { "reminder.apptWhen.list", new String[] { "약속 시작", "약속 종료" } },
        { "reminder.add.text", "추가" },
        { "reminder.remove.text", "제거" },
        { "reminder.absoluteDateFormat", "'날짜' yyyy/MMMM/dd '시간' hh:mm:ss a" },

	{ "gotodate.title", "날짜로 이동..." },
        { "gotodate.datepicker.label", "날짜" },
        { "gotodate.viewtype.label", "보기 유형" },
        { "gotodate.viewtype.dayview", "일별보기" },
        { "gotodate.viewtype.weekview", "주별보기" },
        { "gotodate.viewtype.monthview", "월별보기" },
        { "gotodate.viewtype.listview", "목록보기" },
        { "gotodate.okbutton.label", OK },
        { "gotodate.cancelbutton.label", CANCEL },

        { "createExchangeCalendar.title", "Exchange 달력 만들기" },
        { "createExchangeCalendar.name", "" },
        { "createExchangeCalendar.foldertype.label", "달력 유형을 선택하십시오." },
        { "createExchangeCalendar.okbutton.label", OK },
        { "createExchangeCalendar.cancelbutton.label", CANCEL },
        { "createExchangeCalendar.foldertype.event", "이벤트" },
        { "createExchangeCalendar.foldertype.todo", "작업" },

        { "scheduling.attendee.table", new String[] {
            "역할", "참석자", "유형", "상태" } },
        { "scheduling.attendee.table.columnwidth", new int[] {
            130, 80, 70, 100 } },
        { "scheduling.inviteButton.text", "다른 사람 초대..." },
        { "scheduling.optionsButton.text", "옵션" },
        { "scheduling.pickprevButton.text", "<<" },
        { "scheduling.autopickButton.text", "자동 선택" },
        { "scheduling.picknextButton.text", ">>" },
        { "scheduling.dateTime.text", "날짜 및 시간" },
        { "scheduling.startTime.text", "회의 시작 시간:" },
        { "scheduling.endTime.text", "회의 종료 시간:" },
        { "scheduling.attendeeRole", new String[] {
            "참석 불가자", "필수 참석자", "선택적 참석자", "사회자" } },
        { "scheduling.attendeeUserType", new String[] {
            "알 수 없음", "개인", "그룹", "자원", "대화실" } },
        { "scheduling.attendeeStatus", new String[] {
            "조치 필요", "수락", "거절", "미정", "위임", "완료", "처리 중" } },

        { "weekdaySelector.shortDaysOfWeek.list", SHORT_DAYS_OF_WEEK },

        { "WeekView.daySeparator", "/" },
        { "WeekView.abbreviatedWeekend", Boolean.TRUE },
        { "WeekView.expandedDayIconDescription", "일 표시" },
        { "WeekView.headerTextJustification", new Integer(SwingConstants.CENTER) },
        { "WeekView.dateTextJustification", new Integer(SwingConstants.RIGHT) },
        { "WeekView.monthDayFormat", "MMMMMMMMMM d" },
        { "WeekView.dayOfWeekFormat", "EEEE" },
        { "WeekView.dayOfWeekShortFormat", "E" },
        { "WeekView.dayInMonthFormat", "d" },
        { "WeekView.monthDayYearFormat", "yyyy/MMMMMMMMMM/d" },

        { "Tooltip.summary.format",
          "<tr>" +
            "<td align=right valign=top nowrap style=\"color: rgb(96, 96, 96);\">" +
            "요약:" +
            "</td>" +
            "<td>" +
            "{0}" +
            "</td>" +
          "</tr>" },
        { "Tooltip.time.format",
          "<tr>" +
            "<td align=right valign=top nowrap style=\"color: rgb(96, 96, 96);\">" +
            "시간:" +
            "</td>" +
            "<td>" +
            "{0}" +
            "</td>" +
          "</tr>" },
        { "Tooltip.location.format",
          "<tr>" +
            "<td align=right valign=top nowrap style=\"color: rgb(96, 96, 96);\">" +
            "위치:" +
            "</td>" +
            "<td>" +
            "{0}" +
            "</td>" +
          "</tr>" },
        { "Tooltip.attendees.format",
          "<tr>" +
            "<td align=right valign=top nowrap style=\"color: rgb(96, 96, 96);\">" +
            "참석자:" +
            "</td>" +
            "<td>" +
            "{0}" +
            "</td>" +
          "</tr>" },
        { "Tooltip.description.format",
          "<tr>" +
            "<td align=right valign=top nowrap style=\"color: rgb(96, 96, 96);\">" +
            "설명:" +
            "</td>" +
            "<td>" +
            "{0}" +
            "</td>" +
          "</tr>" },
        { "CalendarController.truncatedTooltip",
          "..." },
        { "MonthView.tooltip.format",
          "<tr>" +
            "<td align=right valign=top nowrap style=\"color: rgb(96, 96, 96)\">" +
            "{0}" +
            "</td>" +
            "<td>" +
            "{1}" +
            "</td>" +
          "</tr>" },

        { "AllDayView.incrementIconDescription", "숨겨진 이벤트 표시" },
        { "AllDayView.decrementIconDescription", "숨겨진 이벤트 표시" },

        { "cc.import.error.message", "가져오는 동안 오류가 발생하여 데이터 중 일부를 가져오지 못했을 수도 있습니다." },
        { "cc.import.error.title", "가져오기 오류" },
        { "cc.import.progress.title", "가져오기" },
        { "cc.import.progress.text", "가져오는 중..." },
        { "cc.export.progress.title", "내보내기" },
        { "cc.export.progress.text", "내보내는 중..." },
        { "cc.importExport.icsFileType", "iCalendar 파일(.ics)" },

        { "calendarController.monthUp.tooltip", "이전 달" },
        { "calendarController.monthDown.tooltip", "다음 달" },
        { "calendarController.monthCurrent.tooltip", "이번 달" },
        { "calendarController.calendars", "달력" },
        { "calendarController.showCalendar.text", "달력 표시" },
        { "calendarController.delete.text", "삭제" },

	{ "dayView.eventAlarm.text", "이벤트에 알림이 설정되어 있음" },
        { "dayView.eventNotes.text", "이벤트에 노트가 있음" },
        { "dayView.eventContacts.text", "이벤트에 참석자가 설정되어 있음" },
        { "dayView.eventRepeat.text", "반복 이벤트" },

        { "DayViewColumnHeader.formats", new String[] {
            "MMMMM/dd, EEEEE", "MMMMM/dd, EEEE",
            "MMMM/dd, E", "EEEE", "E" } },

        { "monthView.monthUp.tooltip", "이전 달" },
        { "monthView.monthDown.tooltip", "다음 달" },
        { "monthView.monthCurrent.tooltip", "이번 달" },
        { "monthView.daysOfTheWeek", SHORT_DAYS_OF_WEEK },
        { "monthView.offDaysOfTheWeek", OFF_DAYS_OF_WEEK },

        { "todoView.task.tooltip", "작업" },
        { "todoView.complete.tooltip", "완료" },
        { "todoView.priority.tooltip", "우선 순위" },
        { "datePicker.arrowDown.tooltip", "달력 표시" },

	// print preview buttons
        { "printpreview.zoomout", "축소"},
        { "printpreview.zoomin", "확대"},
        { "printpreview.close", "닫기"},

        // alarm dialog
        { "alarm.text", "알림" },
        { "alarm.dismissAll.text", "모두 없애기" },
        { "alarm.view.text", "항목 보기" },
        { "alarm.dismiss.text", "없애기" },
        { "alarm.snooze.text", "일시 정지" },
        { "alarm.subject.text", "주제" },
        { "alarm.due.text", "기한 날짜" },
        { "alarm.start.text", "시작 시간: " },
        { "alarm.snoozeCombo.text", "일시 정지 시간:" },
        { "alarm.snoozeCombo.choices", new String[] {
            "1분", "5분", "15분", "30분", "1시간",
            "2시간", "4시간", "8시간", "16시간", "1일" }
        },
        { "alarm.snoozeCombo.values", new int[] {
            60, 300, 900, 1800, 3600,
            3600 * 2, 3600 * 4, 3600 * 8, 3600 * 16, 3600 * 24 }
        },
        { "alarm.eventDetails.font",
            new FontUIResource("대화 상자", Font.BOLD, 12) },

        { "alarm.mail.title", "이벤트 알림" },
        { "meeting.mail.title", "회의" },

        { "calendars", new Integer(2) },

        { "calendar.renameprompt", "달력에 대한 새로운 표시 이름을 입력하십시오. " },
        { "calendar.nameprompt", "달력에 대한 이름을 입력하십시오." },
        { "calendar.nameconflict", "이름이 충돌합니다. 고유한 이름을 입력하십시오." },

        { "calendar.0.name", "Sun One 달력 서비스" },
        { "calendar.0.id", "socs" },
        { "calendar.0.icon", "resources/sun.png" },
        { "calendar.0.category", "calendar.socs" },
        { "calendar.socs.cannotcreatesubfodler", "Sun One 달력 서비스에서는 하위 폴더 만들기 작업을 지원하지 않습니다." },

        { "calendar.1.name", "Microsoft Exchange" },
        { "calendar.1.id", "exchange" },
        { "calendar.1.icon", "resources/ms.png" },
        { "calendar.1.category", "calendar.exchange" },

        { "localcalendar.nameprompt", "로컬 달력에 대한 이름을 입력하십시오." },
        { "localcalendar.nameconflict", "이름이 충돌합니다. 고유한 이름을 입력하십시오." },
        { "localcalendar.deleteconfirm", "삭제하시겠습니까? " },
        { "localcalendar.deletetitle", "확인하십시오." },
        { "localcalendar.keepdefault", "기본 로컬 달력을 유지하십시오." },

        { "account.propertiesconflict", "계정 등록 정보가 충돌합니다. 다른 설정을 시도하십시오." },
        { "account.passwordDialog.message", "{0}@{2} 계정에 대한 암호를 입력하십시오." },
        { "account.local.defaultname", "로컬" },
        { "account.deleteconfirm", "이 계정을 삭제하시겠습니까?" },
        { "account.deleteconfirmtitle", "확인하십시오." },
        { "account.keeplocal", "로컬 달력 계정을 유지하십시오." },
        { "account.properties.title", "계정 등록 정보" },
        { "account.properties.okbutton", OK },
        { "account.properties.column1.name", "등록 정보" },
        { "account.properties.column2.name", "값" },

        { "account.online", "온라인 작업" },
        { "account.offline", "오프라인 작업" },

        // search
        { "search.allfielditems", new String[] {
            "요약", "위치", "설명", "범주", "시작 시간", "종료 시간",
            "구성자", "설명", "상태", "자원", "기한", "백분율", "완료", } },

        { "search.eventfielditems", new String[] {
            "요약", "위치", "설명", "범주", "시작 시간", "종료 시간",
            "구성자", "설명", "상태", "자원" } },

        { "search.todofielditems", new String[] {
            "요약", "위치", "설명", "범주", "시작 시간", "종료 시간",
            "구성자", "설명", "상태", "자원", "기한", "백분율", "완료", } },

        { "search.stringcomparatoritems", new String[] {
            "포함", "같음", "시작 문자", "종료 문자" } },

        { "search.timecomparatoritems", new String[] {
            "같음", "이전", "이후" } },

        { "search.numericcomparatoritems", new String[] {
            "같음", "보다 큼", "보다 작음" } },

        { "search.organizercomparatoritems", new String[] {
                "포함", "같음" } },

        { "search.objectcomparatoritems", new String[] {
                "같음" } },

        { "search.fielderrormessage", "오류: 검색 필드가 잘못되었습니다." },

        { "search.title", "검색" },
        { "search.lookforitems", new String[] { "약속 및 회의", "작업", "모두"} },
        { "search.findpanel.text", "찾기" },
        { "search.lookforlabel.text", "찾을 대상:" },
        { "search.findbutton.text", "찾기" },
        { "search.clearbutton.text", "지우기" },
        { "search.closebutton.text", "닫기" },

	{ "search.starttime", new String[] { "언제나", "오늘", "지난 주", "지난 달" } },
	{ "search.endtime", new String[] { "언제나", "오늘", "다음 주", "다음 달" } },

        { "search.find.searchtextlabel.text", "검색할 단어:" },
        { "search.find.searchfieldlabel.text", "검색 위치:" },
        { "search.find.starttimelabel.text", "시작 시간" },
        { "search.find.endtimelabel.text", "종료 시간" },

        { "search.find.searchfield", new String[] {
            "요약", "위치", "설명", "요약 및 위치",
            "요약 및 설명", "모든 필드" } },

        { "search.advancedpanel.text", "고급 검색" },
        { "search.advanced.addbutton.text", "조건 추가" },
        { "search.advanced.actionlabel.text", "작업:" },
        { "search.advanced.removebutton.text", "제거" },

        { "search.advanced.criteriasaction", new String[] {
            "모든 조건 충족", "조건 중 하나라도 충족" } },
        { "search.advanced.errormessage", "데이터 형식이 잘못되었습니다. 검색 텍스트를 확인하십시오!" },

        { "exchange.permission.add", "추가" },
        { "exchange.permission.remove", "제거" },
        { "exchange.permission.table", new String[] {
            "사용자", "역할" } },
        { "exchange.permission.permission", "Exchange 사용 권한" },
        { "exchange.permission.role", "역할:" },
        { "exchange.permission.createitems", "항목 만들기" },
        { "exchange.permission.folderowner", "폴더 소유자" },
        { "exchange.permission.readitems", "항목 읽기" },
        { "exchange.permission.foldercontact", "폴더 연락처" },
        { "exchange.permission.createsubfolders", "하위 폴더 만들기" },
        { "exchange.permission.foldervisible", "폴더 표시" },
        { "exchange.permission.edititems", "항목 편집" },
        { "exchange.permission.deleteitems", "항목 삭제" },
        { "exchange.permission.none", "없음" },
        { "exchange.permission.own", "소유" },
        { "exchange.permission.all", "모두" },
        { "exchange.permission.ok", OK },
        { "exchange.permission.cancel", CANCEL },
        { "exchange.permission.roles", new String[] { "소유자", "게시물 편집자", "편집자",
            "게시물 작성인", "작성자", "편집할 수 없는 작성인", "검토자", "참가자",
            "없음", "사용자 정의" } },
        { "exchange.permission.user.none", "선택한 사용자가 없습니다." },
        { "exchange.premission.deny", "사용 권한이 거부되었습니다." },
        { "calendar.operation.failed", "작업에 실패했습니다." },

        { "exchange.user.title", "사용자 입력" },
        { "exchange.user.input", "사용자 이름을 입력하십시오. " },
        { "exchange.user.ok", OK },
        { "exchange.user.cancel", CANCEL },
        { "exchange.user.no.found", "사용자를 찾을 수 없습니다." },
        { "exchange.user.found", "사용자가 이미 있습니다." },

        { "sunone.permission.title", "SunONE 사용 권한" },
        { "sunone.permission.add", "추가" },
        { "sunone.permission.remove", "제거" },
        { "sunone.permission.users", "사용자" },
        { "sunone.permission.permission", "사용 권한" },
        { "sunone.permission.owner", "소유자" },
        { "sunone.permission.ok", OK },
        { "sunone.permission.cancel", CANCEL },
        { "sunone.permission.table", new String[] {
            "이름", "가용성", "초대", "읽기", "삭제", "수정" } },

        { "exchange.subscription.title", "Exchange 구독" },
        { "exchange.subscription.table", new String[] {
            "S", "달력 ID", "달력 이름" } },
        { "exchange.subscription.table.columnwidth", new int[] {
            10, 330, 70 } },
        { "exchange.subscription.add", "추가" },
        { "exchange.subscription.remove", "제거" },
        { "exchange.subscription.ok", OK },
        { "exchange.subscription.cancel", CANCEL },

        { "sunone.subscription.title", "SunONE 구독" },
        { "sunone.subscription.anyfields", "모든 필드에 포함" },
        { "sunone.subscription.subscribed", "구독" },
        { "sunone.subscription.calendarid", "달력 Id" },
        { "sunone.subscription.owner", "소유자" },
        { "sunone.subscription.description", "설명" },
        { "sunone.subscription.filter", "필터링" },
        { "sunone.subscription.clear", "지우기" },
        { "sunone.subscription.search", "검색" },
        { "sunone.subscription.unsubscribe", "구독 해지" },
        { "sunone.subscription.ok", OK },
        { "sunone.subscription.cancel", CANCEL },

        // Preferences
        { "pref.calendarTab.mnemonic", new Integer((int) 'D') },
        { "pref.appearanceTab.mnemonic", new Integer((int) 'R') },
        { "pref.proxyTab.mnemonic", new Integer((int) 'P') },
        { "pref.otherTab.mnemonic", new Integer((int) 'T') },

        { "pref.calendar.name", "달력" },
        { "pref.view.title", "보기" },
        { "pref.view.todo", "작업 보기 표시" },
        { "pref.view.todo.mnemonic", new Integer((int) 'O') },
        { "pref.view.folder", "폴더 목록 표시" },
        { "pref.view.folder.mnemonic", new Integer((int) 'F') },
        { "pref.view.month", "약속 보기 표시" },
        { "pref.view.month.mnemonic", new Integer((int) 'M') },

        { "pref.show.title", "표시" },
        { "pref.show.timespan", new String[] {
            "시작 시간 범위 표시", "받는 사람" } },
        { "pref.show.weekview", new String[] {
            "작업 주 보기", "전체 주 보기" } },
        { "pref.show.5view.mnemonic", new Integer((int) 'V') },
        { "pref.show.7view.mnemonic", new Integer((int) 'K') },
        { "pref.show.hidetodo", new String[] {
            "할 일 항목 숨기기", "완료 후 날 수" } },
        { "pref.show.hidetodo.mnemonic", new Integer((int) 'H') },

        { "pref.work.title", "작업" },
        { "pref.work.firstday", "시작 요일" },
        { "pref.work.workday", "평일" },
        { "pref.work.monday", "월요일" },
        { "pref.work.monday.mnemonic", new Integer((int) 'N') },
        { "pref.work.tuesday", "화요일" },
        { "pref.work.tuesday.mnemonic", new Integer((int) 'E') },
        { "pref.work.wednesday", "수요일" },
        { "pref.work.wednesday.mnemonic", new Integer((int) 'W') },
        { "pref.work.thursday", "목요일" },
        { "pref.work.thursday.mnemonic", new Integer((int) 'Y') },
        { "pref.work.friday", "금요일" },
        { "pref.work.friday.mnemonic", new Integer((int) 'A') },
        { "pref.work.saturday", "토요일" },
        { "pref.work.saturday.mnemonic", new Integer((int) 'S') },
        { "pref.work.sunday", "일요일" },
        { "pref.work.sunday.mnemonic", new Integer((int) 'U') },
        { "pref.work.start", "작업 시작 시간" },
        { "pref.work.end", "작업 종료 시간" },
        { "pref.show.weekdays", new String[] { "5", "7" } },
        { "pref.show.dayOfWeek", new String[] {
            "월요일", "화요일", "수요일", "목요일", "금요일", "토요일", "일요일" } },

        { "pref.account.name", "계정" },
        { "pref.calendar.title", "달력" },
        { "pref.calendar.account", "달력 계정" },
        { "pref.calendar.new", "새 달력 계정" },
        { "pref.calendar.edit", "달력 계정 편집" },

        { "pref.account.title", "계정 관리자" },
        { "pref.account.newbtn", "추가" },
        { "pref.account.editbtn", "편집" },
        { "pref.account.removebtn", "삭제" },
        { "pref.account.defaultbtn", "기본값" },
        { "pref.account.newbtn.mnemonic", new Integer((int) 'A') },
        { "pref.account.editbtn.mnemonic", new Integer((int) 'E') },
        { "pref.account.removebtn.mnemonic", new Integer((int) 'D') },
        { "pref.account.defaultbtn.mnemonic", new Integer((int) 'U') },

        { "pref.account.okbtn", OK },
        { "pref.account.cancelbtn", CANCEL },

        { "pref.account.removeConfirmDialog.message", "이 계정을 삭제하시겠습니까?" },
        { "pref.account.removeConfirmDialog.title", "확인하십시오." },

        { "pref.account.editError.message", "계정 등록 정보 오류입니다. 다른 설정을 시도하십시오!" },
        { "pref.account.editError.title", "오류" },

        { "pref.mail.title", "메일" },
        { "pref.mail.server", "SMTP 서버:" },
        { "pref.mail.port", "포트:" },
        { "pref.mail.authenticate", "서버에 암호 필요" },
        { "pref.mail.user", "사용자 이름:" },
        { "pref.mail.password", "암호 저장" },
        { "pref.mail.defaultaddress", "전자 메일 주소:" },

        { "pref.contact.title", "연락처" },
        { "pref.contact.account", "연락처 계정" },
        { "pref.contact.new", "연락처 계정 추가" },
        { "pref.contact.edit", "연락처 계정 편집" },
        { "pref.contact.newbtn", " 연락처 계정 추가 " },
        { "pref.contact.editbtn", " 연락처 계정 편집 " },
        { "pref.contact.removebtn", " 연락처 계정 삭제 " },
        { "pref.contact.defaultbtn", " 기본값 설정" },

        { "pref.ldap.title", "Ldap" },
        { "pref.contact.new", "연락처 계정 추가" },
        { "pref.contact.edit", "연락처 계정 편집" },
        { "pref.contact.server", "서버 이름:" },
        { "pref.contact.port", "포트:" },
        { "pref.contact.ssl", "SSL 사용" },
        { "pref.contact.user", "사용자 이름:" },
        { "pref.contact.password", "암호 저장" },
        { "pref.contact.version", "Ldap 버전" },
        { "pref.contact.anonymous", "익명" },
        { "pref.contact.authenticate", "서버에 암호 필요" },
        { "pref.contact.port_default", "80" },
        { "pref.contact.versions", new String[] {"2", "3"} },
        { "pref.contact.basedn", "기본 DN" },

        { "pref.calendar.new", "달력 계정 추가" },
        { "pref.calendar.edit", "달력 계정 편집" },
        { "pref.calendar.choosetype", "계정 유형" },
        { "pref.calendar.sunone", "SunOne" },
        { "pref.calendar.exchange", "Exchange" },

        { "pref.general.title", "일반" },
        { "pref.general.server", "서버 이름:" },
        { "pref.general.port", "포트:" },
        { "pref.general.port_default", "80" },
        { "pref.general.ssl", "SSL 사용" },
        { "pref.general.user", "사용자 이름:" },
        { "pref.general.password", "암호 저장" },

        { "pref.refresh.title", "새로고침" },
        { "pref.refresh.enable", "자동 새로고침 주기" },
        { "pref.refresh.minuteunit", "분" },
        { "pref.refresh.mnemonic", new Integer((int) 'A') },

        { "pref.exchange.title", "Exchange" },
        { "pref.exchange.certification", "보안 인증 모드 사용" },
        { "pref.exchange.owa", "OWA URL:" },
        { "pref.exchange.public", "공용 폴더 서버:" },
        { "pref.exchange.email", "전자 메일:" },

        { "pref.display.title", "표시" },
        { "pref.display.eventstyle", "약속 스타일" },

        { "pref.appearance.name", "모양" },
        { "pref.color.title", "색상" },
        { "pref.color.work", "작업 시간 색상" },
        { "pref.color.rest", "휴식 시간 색상" },
        { "pref.color.completed", "완료된 작업 색상" },
        { "pref.color.overdue", "지연된 작업 색상" },
        { "pref.font.name", "글꼴 이름" },
        { "pref.font.size", "크기" },
        { "pref.dateformat.title", "날짜 형식" },
        { "pref.dateformat.locale", "활성 로케일" },
        { "pref.dateformat.format", "날짜 형식" },
        { "pref.theme.title", "테마" },
        { "pref.theme.laf", "모양과 느낌" },

        { "pref.eventstyle.idLabel", "약속 스타일 ID" },
        { "pref.eventstyle.title", "약속 스타일" },
        { "pref.eventstyle.newButton", "새로 만들기" },
        { "pref.eventstyle.editButton", "편집" },
        { "pref.eventstyle.removeButton", "제거" },
        { "pref.eventstyle.newButton.mnemonic", new Integer((int) 'N') },
        { "pref.eventstyle.editButton.mnemonic", new Integer((int) 'E') },
        { "pref.eventstyle.removeButton.mnemonic", new Integer((int) 'O') },
        { "pref.eventstyle.newDialog.title", "약속 스타일 새로 만들기" },
        { "pref.eventstyle.editDialog.title", "약속 스타일 편집" },
        { "pref.eventstyle.removeDialog.title", "약속 스타일 제거" },
        { "pref.eventstyle.newDialog.save", "저장" },
        { "pref.eventstyle.editDialog.update", "업데이트" },
        { "pref.eventstyle.removeDialog.remove", "제거" },
        { "pref.eventstyle.Dialog.cancel", CANCEL },
        { "pref.eventstyle.chooseLabel", "달력의 약속 스타일 선택" },
        { "pref.eventstyle.chooseText", "달력의 약속 스타일을 선택하려면 클릭하십시오." },
        { "pref.eventstyle.chooseColorDialog.title", "색상 선택" },
        { "pref.eventstyle.removeConfirmDialog.message", "이 약속 스타일을 제거하시겠습니까?" },
        { "pref.eventstyle.removeConfirmDialog.title", "약속 스타일 제거" },
        { "pref.eventstyle.font", "글꼴" },
        { "pref.eventstyle.name", "이름" },
        { "pref.eventstyle.color", "색상" },
        { "pref.eventstyle.default", "기본값" },
        { "pref.eventstyle.noSelectDialog.message", "약속 스타일을 선택하지 않았습니다." },
        { "pref.eventstyle.noSelectDialog.title", "오류" },
        { "pref.proxy.title", "프록시" },
        { "pref.proxy.enableSystemProxy", "시스템 프록시 설정 사용" },
        { "pref.proxy.enableCustomProxy", "수동 프록시 구성" },
        { "pref.proxy.http", "HTTP 프록시" },
        { "pref.proxy.port", "포트" },
        { "pref.proxy.userName", "사용자 이름" },
        { "pref.proxy.password", "암호" },
        { "pref.proxy.enableSSL", "SSL 사용" },
        { "pref.proxy.ssl", new String[] {"항상", "가능할 때마다", "안 함"} },
        { "pref.proxy.enableSystemProxy.mnemonic", new Integer((int) 'S') },
        { "pref.proxy.enableCustomProxy.mnemonic", new Integer((int) 'M') },
        { "pref.proxy.enableSSL.mnemonic", new Integer((int) 'E') },

        { "pref.title", "옵션" },

        { "pref.other.name", "기타" },
        { "pref.reminder.title", "알림" },
        { "pref.reminder.type", "기본 알림 유형 사용" },
        { "pref.reminder.type.mnemonic", new Integer((int) 'T') },
        { "pref.meeting.title", "회의" },
        { "pref.meeting.autopick", "자동 선택 간격" },
        { "pref.meeting.minuteunit", "분" },
        { "pref.meeting.freebusy", "약속 있음/약속 없음 범위" },
        { "pref.meeting.dayunit", "일" },
        { "pref.timezone.title", "시간대" },
        { "pref.timezone.switch", "시간대 지원 설정" },
        { "pref.timezone.system", "시스템 시간대 사용" },
        { "pref.timezone.system.mnemonic", new Integer((int) 'S') },
        { "pref.timezone.custom", "사용자 정의 시간대 사용" },
        { "pref.timezone.custom.mnemonic", new Integer((int) 'U') },
        { "pref.confirm.title", "확인" },
        { "pref.confirm.delete", "지연된 데이터를 삭제할 때" },
        { "pref.confirm.delete.mnemonic", new Integer((int) 'E') },
        { "pref.confirm.expunge", "지연된 데이터를 비울 때" },
        { "pref.confirm.expunge.mnemonic", new Integer((int) 'X') },

        { "pref.button.default", "기본값" },
        { "pref.button.ok", OK },
        { "pref.button.cancel", CANCEL },
        { "pref.button.apply", "적용" },

        { "pref.default.mnemonic", new Integer((int) 'D') },
        { "pref.ok.mnemonic", new Integer((int) 'O') },
        { "pref.cancel.mnemonic", new Integer((int) 'C') },
        { "pref.apply.mnemonic", new Integer((int) 'A') },


	{ "eventPopup", new Object[] {
            new Object[] { "편집(&E)...", CalendarController.A_EDIT_EVENT },
            null,
            new Object[] { "잘라내기(&T)", CalendarController.A_CUT_EVENT, "Ctrl+X" },
            new Object[] { "복사(&C)", CalendarController.A_COPY_EVENT, "Ctrl+C" },
            new Object[] { "붙여넣기(&P)", CalendarController.A_PASTE_EVENT, "Ctrl+V" },
            null,
            new Object[] { "삭제(&D)", CalendarController.A_DELETE_EVENT, "Ctrl+D" },
            null,
            new Object[] { "새 약속(&N)", CalendarController.A_NEW_EVENT },
            new Object[] { "새 종일 약속(&A)", CalendarController.A_NEW_ALL_DAY_EVENT },
	    null,
            new Object[] { "오늘로 가기(&G)", CalendarController.A_GOTO_TODAY },
            new Object[] { "이번 주로 가기(&O)", CalendarController.A_GOTO_THIS_WEEK },
            new Object[] { "이번 달로 가기(&H)", CalendarController.A_GOTO_THIS_MONTH },
            null,
            new Object[] { "일별 보기(&D)", CalendarController.A_VIEW_DAY },
            new Object[] { "주별 보기(&W)", CalendarController.A_VIEW_WEEK },
            new Object[] { "월별 보기(&M)", CalendarController.A_VIEW_MONTH },
            new Object[] { "목록 보기(&L)", CalendarController.A_VIEW_LIST },
        } },

        { "calendarPopup", new Object[] {
            new Object[] { "새 로컬 달력(&N)...", CalendarController.A_NEW_LOCAL_CALENDAR },
            new Object[] { "새 원격 달력 계정(&R)...", CalendarController.A_CONNECT_CALENDAR },
	    null,
            new Object[] { "로컬 달력 삭제(&D)", CalendarController.A_DELETE_LOCAL_CALENDAR },
	    null,
            new Object[] { "달력 표시(&S)", CalendarController.A_SHOW_SELECTED_CALENDAR },
            new Object[] { "달력 숨기기(&H)", CalendarController.A_HIDE_SELECTED_CALENDAR },
	    null,
            new Object[] { "가져오기(&M)...", CalendarController.A_IMPORT },
            new Object[] { "내보내기(&E)...", CalendarController.A_EXPORT },
	    null,
            new Object[] { "달력 이름 변경(&C)...", CalendarController.A_CHANGE_CALENDAR_DISPLAYNAME },
	    null,
            new Object[] { "사용 권한(&P)...", CalendarController.A_SHOW_PERMISSION },
        } },

        { "calendarNodePopup", new Object[] {
            new Object[] { "이 달력 아래의 새 하위 달력(&N)", CalendarController.A_CREATE_SUB_CALENDAR },
            new Object[] { "이 달력 삭제(&D)", CalendarController.A_DELETE_SELECTED_CALENDAR },
	    null,
            new Object[] { "달력 이름 변경(&C)...", CalendarController.A_CHANGE_CALENDAR_DISPLAYNAME },
	    null,
            new Object[] { "사용 권한(&P)...", CalendarController.A_SHOW_PERMISSION },
        } },

        { "accountPopup", new Object[] {
            new Object[] { "이 계정 아래의 새 달력(&N)", CalendarController.A_CREATE_NEW_CALENDAR_UNDER_ACCOUNT },
	    null,
            new Object[] { "이 계정 삭제(&D)", CalendarController.A_DELETE_THIS_ACCOUNT },
	    null,
            new Object[] { "사용 권한(&P)...", CalendarController.A_SHOW_ACCOUNT_PERMISSION },
            null,
            new Object[] { "구독 관리(&M)...", CalendarController.A_SHOW_SUBSCRIPTION },
            null,
            new Object[] { "오프라인 작업(&W)...", CalendarController.A_ACCOUNT_ONOFFLINE },
        } },

        { "schedulingOptionsPopup", new Object[] {
            new Object[] { "작업 시간에 표시", CalendarController.SHOW_WORKING_HOURS, "", "CHECK_BOX" },
	        null,
            new Object[] { "약속 있음/약속 없음 새로고침", CalendarController.REFRESH_FREEBUSY },
        } },

        { "schedulingAutopickPopup", new Object[] {
            new Object[] { "모든 사람 및 자원", CalendarController.ALL_PEOPLE_RESOURCES },
            new Object[] { "모든 사람 및 자원 하나", CalendarController.ALL_PEOPLE_ONE_RESOURCE },
            new Object[] { "필요한 사람", CalendarController.REQUIRED_PEOPLE },
            new Object[] { "필요한 사람 및 자원 하나", CalendarController.REQUIRED_PEOPLE_ONE_RESOURCE },
        } },

    };

    /**
     * Mnemonic rows hold Integer character codes, for example 'N' is 78 and 'C' is 67, chosen
     * independently of the Korean label text. Popup-menu rows such as newPopupMenu and eventPopup
     * hold an Object array whose items are either null, placed between groups, or an inner array.
     * That inner array holds a label with an &-marked letter and a CalendarController constant,
     * then optionally an accelerator string and a "CHECK_BOX" marker. The Tooltip.*.format values
     * are HTML table-row fragments with one placeholder, while MonthView.tooltip.format takes two.
     */
    @Override
    public Object[][] getContents() {
        // Returns the static table itself, and nested arrays such as SHORT_DAYS_OF_WEEK are shared
        // between rows, so changing an array fetched from this bundle changes what every key
        // holding that array yields. alarm.snoozeCombo.choices and alarm.snoozeCombo.values are
        // parallel ten-entry arrays of labels and seconds. Index 4 pairs 1시간 with 3600, and index
        // 9 pairs 1일 with 3600 * 24 = 86400. The calendars value, 2, equals the number of indexed
        // calendar.N.* groups here (0 and 1). Each column-width array has as many entries as its
        // column-name array: four for scheduling, three for subscription.
        return contents;
    }
}
