/*
 * One shout with its time window and computed progress fields, plus a badge, an optional photo and
 * text, a call to action and its show. It can also carry an optional form of input elements or a
 * poll of questions whose options hold vote counts and percents. The has_photo, has_form and
 * has_poll flags are kept apart from image, form and poll. Stream reuses Show for its active, next
 * and today's shows.
 */
package radio.app.models

class ShoutModel {
    // seconds since the epoch
    var starts_at: Long = 0
    var ends_at: Long = 0
    // worked out by ShoutFragment, in milliseconds
    var duration: Long = 0
    var remaining: Long = 0
    var percent = 0
    var badge: Badge? = null
    var has_photo = false
    var image: String? = null
    var text: String? = null
    var cta_text: String = ""
    var cta_link: String = ""
    var show: Show? = null
    var has_form = false
    var form: Form? = null
    var has_poll = false
    var poll: Poll? = null

    class Badge {
        var text: String? = null
    }

    class Cover {
        var filename: String? = null
    }

    class Show {
        var id = 0
        var title: String? = null
        var subtitle: String? = null
        var cover_photo_id = 0
        var poza: String = ""
        var start_time: String? = null
        var end_time: String? = null
        var list_cover: Cover? = null

        /**
         * toString leaves out subtitle, cover_photo_id, poza and list_cover.
         */
        override fun toString(): String {
            return "Show(id=" + id + ", title=" + title + ", start_time=" + start_time + ", end_time=" + end_time + ")"
        }
    }

    class Form {
        var id = 0
        var isSubmited = false
        var elements: List<Element>? = null
    }

    class Element {
        var id = 0
        var type: String? = null
        var label: String? = null
        var required = 0
    }

    class Poll {
        var id = 0
        var isVoted = false
        var questions: List<Question>? = null
    }

    class Question {
        var id = 0
        var question: String? = null
        var total_votes = 0
        var options: List<Option>? = null
    }

    class Option {
        var id: Int? = null
        var value: String? = null
        var nr_votes = 0
        var percent = 0
    }
}
