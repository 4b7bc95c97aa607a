/*
 * Holds a triage question-and-answer result: a summary plus a list of detail entries. Each entry
 * has a question, an answer and options flagged selected or not.
 */
package eh.entity.bus;

import java.io.Serializable;
import java.util.List;

/**
 * 导诊返回实体类
 */
public class QuestionRecord implements Serializable {
    public List<DetailsBean> details;
    public String summary;

    public static class DetailsBean implements Serializable {
        public String question;
        public String answer;
        public List<OptionsBean> options;

        public static class OptionsBean implements Serializable {
            public String name;
            /**
             * select is a primitive boolean, so an option starts as unselected.
             */
            public boolean select;
        }
    }
}
