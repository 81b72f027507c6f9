/*
 * Holds the Korean values of a ListResourceBundle, which ResourceBundle.getBundle selects by the
 * _ko suffix. The values are the window title, the exit prompt and its title, the main menu tree
 * and the help and version option texts. ListResourceBundle calls getContents to build its lookup
 * map, and keys absent here are looked up in parent bundles. Menu items keep the same action
 * constants from Glow and CalendarController as the other languages, and only the text differs.
 */
package org.pelrarix.groupware.glow.application.resources;

import java.util.ListResourceBundle;

import org.pelrarix.groupware.glow.application.Glow;
import org.pelrarix.groupware.glow.calendar.ui.CalendarController;

/**
 * Glow application resources as ko
 */


public class Resources_ko extends ListResourceBundle {

  /**
   * Menu labels write the mnemonic as a parenthesised Latin letter after the Hangul text, as in
   * 파일(&F), so the ampersand marks a Latin letter as it does in the other bundles. Rows follow the
   * same shape as elsewhere: {label, action constant or submenu array, optional shortcut}, with
   * null between groups of items.
   */
  private static final Object[][] contents = {
    {"frameTitle", "Sun Java 달력"},
    {"exit.confirm", "종료하시겠습니까?"},
    {"exit.confirmtitle", "종료 확인"},
    {"mainMenu",
	new Object[ ]{
	  "파일(&F)", new Object[ ]{
	    new Object[] { "새로 만들기(&N)", new Object [] {
	      new Object[] { "약속(&A)...", CalendarController.A_NEW_EVENT },
	      new Object[] { "종일 약속(&D)...", CalendarController.A_NEW_ALL_DAY_EVENT },
	      new Object[] { "작업(&T)...", CalendarController.A_NEW_TODO },
	      null,
	      new Object[] { "로컬 달력(&L)...", CalendarController.A_NEW_LOCAL_CALENDAR },
	      new Object[] { "원격 달력 계정(&R)...", CalendarController.A_CONNECT_CALENDAR },
	    }},
	    null,
	    new Object[] { "가져오기(&I)...", CalendarController.A_IMPORT },
	    new Object[] { "내보내기(&X)...", CalendarController.A_EXPORT },
	    null,
	    new Object[] { "페이지 설정(&S)...", Glow.A_PAGE_SETUP, "ctrl S" },
	    new Object[] { "인쇄 미리 보기(&R)...", Glow.A_PRINT_PREVIEW, "ctrl R" },
	    new Object[] { "인쇄(&P)...", Glow.A_PRINT, "ctrl P" },
	    null,
	    new Object[] { "오프라인 작업(&W)", CalendarController.A_ACCOUNT_ONOFFLINE },
	    null,
	    new Object[] { "종료(&E)", Glow.A_EXIT },
	  },
	  "편집(&E)", new Object[ ]{
	    new Object[] { "잘라내기(&T)", Glow.A_CUT, "ctrl X" },
	    new Object[] { "복사(&C)", Glow.A_COPY, "ctrl C" },
	    new Object[] { "붙여넣기(&P)", Glow.A_PASTE, "ctrl V" },
	    null,
	    new Object[] { "삭제(&D)", Glow.A_DELETE },
	  },
	  "보기(&V)", new Object[]{
	    new Object[] { "일(&Y)", CalendarController.A_VIEW_DAY },
	    new Object[] { "주(&W)", CalendarController.A_VIEW_WEEK },
	    new Object[] { "월(&M)", CalendarController.A_VIEW_MONTH },
	    new Object[] { "목록(&L)", CalendarController.A_VIEW_LIST },
	    null,
	    new Object[] { "작업(&A)", CalendarController.A_SHOW_HIDE_TODO_PAD },
	  },
	  "가기(&G)", new Object[]{
	    new Object[] { "오늘(&O)", CalendarController.A_GOTO_TODAY },
	    new Object[] { "날짜로 이동(&G)...", CalendarController.A_GOTO_DATE, "ctrl G" },
	  },
	  "도구(&T)", new Object[]{
	    new Object[] { "검색(&S)...", CalendarController.A_SEARCH },
	    null,
	    new Object[] { "계정 관리자(&A)...", CalendarController.A_SHOW_ACCOUNTS },
	    new Object[] { "옵션(&O)...", CalendarController.A_SHOW_PREFERENCES },
	  },
	  "작업(&A)", new Object[]{
	    new Object[] { "구독(&S)...", CalendarController.A_SUBSCRIBE },
	  },
	  "도움말(&H)", new Object[]{    
	    new Object[] { "목차(&C)...", Glow.A_HELP_CONTENT },
	    new Object[] { "릴리스 노트(&R)...", Glow.A_RELEASE_NOTES },
	    new Object[] { "정보(&A)...", Glow.A_ABOUT },
	  }
	}  
      },

    {"option.help.short", "?"},
    {"option.help.long", "도움말"},
    {"option.help.description", "도움말 메시지를 인쇄합니다."},
    {"option.version.short", "V"},
    {"option.version.long", "버전"},
    {"option.version.description", "제품 버전을 인쇄하고 종료합니다."},
    {"option.version.glowversion", "Glow 버전"},
    {"option.version.builddate", "빌드 날짜"},
    {"option.version.javaversion", "java 버전"}
  };

  /**
  *  @return         Item array (menu strings)
  */
  
  public Object[][] getContents() {
    // Returns the same static array on every call. ListResourceBundle reads it the first time the
    // bundle answers a lookup, so the table is read once per bundle instance.
    return contents;
  }
}
