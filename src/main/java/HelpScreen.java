/*
 * Shows one of two built-in help texts as pages of wrapped lines. The constructor picks the text
 * from type, wraps it with wrapText to 170 pixels in MainCanvas.font and works out the last page
 * index. render then draws nine lines of currentPage with the page and back labels, and
 * handleInput moves currentPage or hands control back to the controller. The page fields are
 * shared between these methods, so lines and lastPage must be recomputed together whenever the
 * text changes.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class HelpScreen
{

    public HelpScreen(MainCanvas canvas, int type)
    {
        bounds = null;
        mode = 0;
        subPage = 0;
        // Each array holds a single string whose \n characters mark the line breaks that wrapText
        // keeps.
        operationTips = (new String[]{
            "\u5065\u8EAB\n\u589E\u52A0\u4F53\u529B\u7684\u6700\u5927\u503C\n\u98DF\u8865\n\u8865\u5145\u8425\u517B,\u8BA9\u72D7\u72D7\u5934\u58EE\u58EE,\u589E\u52A0IQ\u3002\n\u7948\u7977\n\u611F\u52A8\u795E\u660E\u589E\u52A0\u5E78\u8FD0\u503C\u3002\n\u73A9\u5C0F\u6E38\u620F\n \u8DDF\u72D7\u72D7\u73A9\u5C0F\u6E38\u620F\uFF0C\u8BA9\u5B83\u5FC3\u60C5\u6109\u60A6\u3002\n\u8BFB\u4E66\n\u6559\u72D7\u72D7\u9898\u76EE\uFF0C\u589E\u52A0\u72D7\u72D7\u7684\u77E5\u8BC6\u91CF\n\u7761\u89C9\n\u7D2F\u4E86\uFF0C\u94FA\u68C9\u88AB\u7761\u89C9\u53BB\uFF01\u7761\u9192\u884C\u52A8\u529B\u5C31\u4F1A\u6062\u590D\n\u72D7\u72D7\u72B6\u6001\n\u72D7\u72D7\u80FD\u529B\u6570\u503C\u663E\u793A\n\u6E38\u620F\u8BF4\u660E\n\u6307\u4EE4\u8BF4\u660E\u4E0E\u73A9\u6CD5\u8BF4\u660E\n\u6309\u952E\u8BF4\u660E:\n\u6E38\u620F\u4E2D\u6309\u952E\uFF1A\n\u786E\u5B9A\u952E\uFF1A\u786E\u5B9A\u9009\u9879\u6216\u663E\u793A\u5BA0\u7269\u72D7\u52A8\u4F5C\u6307\u4EE4\u754C\u9762\n\u65B9\u5411\u952E/\u6570\u5B57\u952E(2\u30014\u30016\u30018)\uFF1A\u9009\u62E9\u52A8\u4F5C\u6307\u4EE4\n\u4E3B\u83DC\u5355\u6309\u952E\uFF1A\n\u5DE6\u8F6F\u952E\uFF1A\u7FFB\u9875\u529F\u80FD\n\u53F3\u8F6F\u952E\uFF1A\u8FD4\u56DE\u529F\u80FD\n\u786E\u5B9A\u952E\uFF1A\u786E\u5B9A\u9009\u9879\n\u65B9\u5411\u952E/\u6570\u5B57\u952E(2\u30014\u30016\u30018)\uFF1A\u9009\u62E9\u9009\u9879\n"
        });
        gameRules = (new String[]{
            "\u6E38\u620F\u73A9\u6CD5\u8BF4\u660E\n\u540D\u72AC\u9274\u5B9A\u5927\u8D5B\u5F00\u59CB\u4E86\uFF0C\u73A9\u5BB6\u8981\u770B\u72D7\u72D7\u7684\u7D27\u5F20\u72B6\u6001\uFF0C\u9002\u65F6\u7684\u7ED9\u4E88\u652F\u6301\u8DDF\u534F\u52A9\uFF0C\u592A\u7D27\u5F20\u4F1A\u5BB9\u6613\u731C\u9519\uFF0C\u592A\u8FC7\u4E8E\u6563\u6F2B\u5219\u4F1A\u7761\u7740\uFF0C\u53EF\u5343\u4E07\u8981\u6CE8\u610F\uFF01\n\u72D7\u72D7\u6709\u4E09\u6B21\u5411\u4E3B\u4EBA\u6C42\u6551\u7684\u673A\u4F1A\uFF0C\u4E3B\u4EBA\u4EEC\u53EF\u8981\u597D\u628A\u63E1\u673A\u4F1A\u5E2E\u72D7\u72D7\u4F5C\u7B54\u5594\uFF01\n\u7B54\u5B8C\u5341\u4E94\u9898\u4E4B\u540E\uFF0C\u5C31\u53EF\u4EE5\u83B7\u5F97\u8BC4\u9274\u8BC1\u4E66\u3002\n\u52A0\u6CB9\uFF01\u671D\u7740\u4E16\u754C\u540D\u72AC\u4E4B\u8DEF\u8FC8\u8FDB\u5427\uFF01\uFF01\n"
        });
        currentText = "";
        lines = new String[0];
        lastPage = 0;
        currentPage = 0;
        linesPerPage = 9;
        showingText = true;
        // Type 1 maps to mode 2 and type 2 maps to mode 1. Any other type leaves mode 0, so no
        // text is wrapped and lines stays empty.
        if(type == 1)
            mode = 2;
        else
        if(type == 2)
            mode = 1;
        if(mode == 1)
        {
            currentText = gameRules[0];
            lines = wrapText(currentText, 170, MainCanvas.font);
            // lastPage is zero based: 18 lines give 18 % 9 == 0 and lastPage 1, while 19 lines
            // give 19 / 9 = 2 and lastPage 2. With no lines it would be -1.
            if(lines.length % linesPerPage == 0)
                lastPage = (byte)(lines.length / linesPerPage - 1);
            else
                lastPage = (byte)(lines.length / linesPerPage);
        } else
        if(mode == 2)
        {
            currentText = operationTips[0];
            lines = wrapText(currentText, 170, MainCanvas.font);
            if(lines.length % linesPerPage == 0)
                lastPage = (byte)(lines.length / linesPerPage - 1);
            else
                lastPage = (byte)(lines.length / linesPerPage);
        }
    }

    public void setBounds(int bounds[])
    {
        this.bounds = bounds;
    }

    public void render(Graphics g, MainCanvas canvas)
    {
        if(showingText)
        {
            // Rows read lines[currentPage * 9 + row] and stop drawing past the end, so with 13
            // lines page 1 shows indexes 9 to 12 and leaves five rows empty. Rows are 20 pixels
            // apart, starting at y 60.
            for(int row = 0; row < linesPerPage; row++)
            {
                System.out.println("HelpTalk.length===" + lines.length);
                System.out.println("=======" + (currentPage * linesPerPage + row));
                g.setColor(10053120);
                if(currentPage * linesPerPage + row < lines.length)
                {
                    System.out.println("HelpTalk------" + lines[currentPage * linesPerPage + row]);
                    g.drawString(lines[currentPage * linesPerPage + row], 35, 60 + 20 * row, 0);
                }
            }

        }
        g.setColor(255, 255, 255);
        g.setFont(MainCanvas.font);
        // The page label is drawn only when a text is loaded; the back label is placed so its
        // right edge meets the canvas width.
        if(mode != 0)
            g.drawString("\u7FFB\u9875", 5, MainCanvas.canvasHeight - 20, 0);
        g.drawString("\u8FD4\u56DE", MainCanvas.canvasWidth - g.getFont().stringWidth("\u8FD4\u56DE"), MainCanvas.canvasHeight - 20, 0);
    }

    // Splits text into lines no wider than maxWidth; '|' and '\n' force a line break.
    public static String[] wrapText(String text, int maxWidth, Font font)
    {
        Vector vector = new Vector();
        StringBuffer sbuffer = new StringBuffer();
        int lineWidth = 0;
        // Breaking is per character, so a word can split across lines. '\r' is dropped, and
        // consecutive breaks add no empty lines because an empty buffer is not stored.
        for(int index = 0; index < text.length(); index++)
        {
            char c = text.charAt(index);
            if(c == '\r')
                continue;
            if(c == '|' || c == '\n')
            {
                if(sbuffer.length() != 0)
                    vector.addElement(sbuffer.toString());
                sbuffer = new StringBuffer();
                lineWidth = 0;
                continue;
            }
            int charWidth = font.charWidth(c);
            // The line is closed before any character that would push it past maxWidth: with
            // 12-pixel characters and 170, 14 fit (168) and the 15th starts a new line. A
            // character wider than maxWidth on an empty line first stores an empty string.
            if(maxWidth < lineWidth + charWidth)
            {
                vector.addElement(sbuffer.toString());
                sbuffer = new StringBuffer();
                lineWidth = 0;
            }
            sbuffer.append(c);
            lineWidth += charWidth;
        }

        if(sbuffer.length() > 0)
            vector.addElement(sbuffer.toString());
        String result[] = new String[vector.size()];
        for(int n = 0; n < result.length; n++)
            result[n] = (String)vector.elementAt(n);

        return result;
    }

    public void handleInput(GameController controller)
    {
        // Only key states -6 and -7 act; any other value returns with nothing changed.
        switch(controller.canvas.getKeyStates())
        {
        case -6:
            if(showingText)
            {
                // Paging wraps around: with lastPage 2, successive presses go 0, 1, 2, 0.
                if(currentPage >= lastPage)
                {
                    currentPage = 0;
                    showingText = true;
                } else
                {
                    currentPage++;
                }
                break;
            }
            // When no text is showing, presses count subPage up to mode. It then loads
            // operationTips whatever the mode, rewraps it and shows it from the current page.
            subPage++;
            if(subPage >= mode)
            {
                subPage = 0;
                currentText = operationTips[0];
                lines = wrapText(currentText, 170, MainCanvas.font);
                if(lines.length % linesPerPage == 0)
                    lastPage = (byte)(lines.length / linesPerPage - 1);
                else
                    lastPage = (byte)(lines.length / linesPerPage);
                showingText = true;
            }
            break;

        case -7:
            // Returns to the help menu state and drops the controller's reference to this screen.
            controller.state = controller.stateHelpMenu;
            controller.helpScreen = null;
            currentPage = 0;
            break;

        default:
            return;
        }
    }

    public int bounds[];
    /**
     * Mode 1 shows gameRules, mode 2 shows operationTips and mode 0 shows no text; in the subPage
     * branch it is also the number of presses to count.
     */
    public byte mode;
    public byte subPage;
    String operationTips[];
    String gameRules[];
    String currentText;
    String lines[];
    /**
     * Index of the last page, zero based, set by the constructor or by the subPage branch.
     */
    int lastPage;
    int currentPage;
    int linesPerPage;
    boolean showingText;
}
