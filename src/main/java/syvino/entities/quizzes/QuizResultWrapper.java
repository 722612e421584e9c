package syvino.entities.quizzes;

import com.fasterxml.jackson.annotation.JsonProperty;

import syvino.entities.users.MobileUser;

import java.util.List;

/**
 * Quiz Result Wrapper class.
 */
public class QuizResultWrapper
{
	// Properties.
	@JsonProperty("quizResult")
	private QuizResult quizResult;

	/**
	 * Null, not an empty list, when the JSON omits the property.
	 */
	@JsonProperty("similarUsers")
	private List<MobileUser> similarUsers;

	/**
	 * Get Quiz Result.
	 * 
	 * @return Quiz Result.
	 */
	public QuizResult getQuizResult()
	{
		return quizResult;
	}

	/**
	 * Set Quiz Result.
	 * 
	 * @param quizResult
	 *            Quiz Result.
	 */
	public void setQuizResult(QuizResult quizResult)
	{
		this.quizResult = quizResult;
	}

	/**
	 * Get Similar Users.
	 * 
	 * @return Similar Users.
	 */
	public List<MobileUser> getSimilarUsers()
	{
		// Returns the held list itself, so changes made by the caller are visible here.
		return similarUsers;
	}

	/**
	 * Set Similar Users.
	 * 
	 * @param similarUsers
	 *            Similar Users.
	 */
	public void setSimilarUsers(List<MobileUser> similarUsers)
	{
		this.similarUsers = similarUsers;
	}
}
