package com.lorvalix.base.view.dialog;

/** What an SZZCAlertDiaLog shows: a title, an optional description and one or two buttons. */
public class SZZCAlertDiaLogDto {
    public String title, desc, leftText, rightText;
    /**
     * The defaults let one listener tell the left button ("NO") from the right ("YES") by the
     * view's tag.
     */
    public Object leftTag = "NO", rightTag = "YES";

    private static SZZCAlertDiaLogDto create(String title, String desc, String left, String right) {
        SZZCAlertDiaLogDto dto = new SZZCAlertDiaLogDto();
        dto.title = title;
        dto.desc = desc;
        dto.leftText = left;
        dto.rightText = right;
        return dto;
    }

    public static SZZCAlertDiaLogDto createOneTitleOneButton(String title, String button) {
        // With no left text, only the right button shows, and it is tagged "YES".
        return create(title, null, null, button);
    }

    /** The right button confirms, with the tag "YES". */
    public static SZZCAlertDiaLogDto createOneTitleTwoButton(String content, String leftText, String rightText) {
        // The content goes into the title, and the description stays hidden.
        return create(content, null, leftText, rightText);
    }

    /** The right button has the tag SZZCAlertDiaLog.ONCLICK_RIGHT_LEFTBTN. */
    public static SZZCAlertDiaLogDto createOneTitleOneDescTwoStyle2Button(String title, String desc,
                                                                          String leftText, String rightText) {
        SZZCAlertDiaLogDto dto = create(title, desc, leftText, rightText);
        // Only the right tag changes; the left button keeps "NO".
        dto.rightTag = SZZCAlertDiaLog.ONCLICK_RIGHT_LEFTBTN;
        return dto;
    }
}
